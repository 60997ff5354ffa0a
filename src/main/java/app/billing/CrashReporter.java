package app.billing;

import d.f.g.n.e.k.k0;

import java.util.Objects;

/**
 * Static wrapper that initializes the crash reporting component once. Every other call is a silent
 * no-op until that succeeds.
 */
public class CrashReporter {
    public static d.f.g.n.d_2 crashlytics;

    public static volatile boolean initialized = false;

    public static boolean init() {
        if(!initialized) {
            // The outer test skips the lock after success. The inner test stops two threads that
            // both passed the outer test from both initializing.
            synchronized(CrashReporter.class) {
                if(!initialized) {
                    try {
                        d.f.g.d_2 app = d.f.g.d_2.c();
                        app.a();
                        d.f.g.n.d_2 instance = app.d_5.a(d.f.g.n.d_2.class);
                        Objects.requireNonNull(instance, "FirebaseCrashlytics component is not present.");
                        crashlytics = instance;
                        instance.b(true);
                    } catch(Throwable e) {
                        e.printStackTrace();
                        // A failure leaves initialized false, so a later init() tries again.
                        return false;
                    }

                    initialized = true;
                }
            }
        }
        return true;
    }

    /**
     * Reporter exceptions here and in the setters below are only printed, never passed to the
     * caller.
     */
    public static void log(String message) {
        if(!initialized) {
            return;
        }
        try {
            k0 core = crashlytics.a;
            long timestamp = System.currentTimeMillis() - core.d_5;
            d.f.g.n.e.k.w controller = core.g;
            controller.f.b(new d.f.g.n.e.k.m_2(controller, timestamp, message));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordException(Throwable throwable) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.a(throwable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are stored as strings; for example, setIntKey("count", 3) stores "3".
     */
    public static void setIntKey(String key, int value) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.a.c(key, Integer.toString(value));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStringKey(String key, String value) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.a.c(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBoolKey(String key, boolean value) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.a.c(key, Boolean.toString(value));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
