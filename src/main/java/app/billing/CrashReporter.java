/*
 * Wraps Firebase Crashlytics behind static methods that do nothing until init has succeeded once.
 * init takes the Crashlytics component from the default FirebaseApp and turns collection on; the
 * other methods then log, record exceptions and set custom keys, each catching its own errors so
 * reporting never throws into the caller.
 */
package app.billing;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.common.WriteLogTask;

import java.util.Objects;

public class CrashReporter {
    public static FirebaseCrashlytics crashlytics;

    /**
     * Volatile so the unlocked first check in init and the guards in the other methods see the
     * write made inside the lock.
     */
    public static volatile boolean initialized = false;

    /**
     * Double-checked: only a caller that passes both checks does the work. A failure returns false
     * and leaves initialized false, so a later call tries again.
     */
    public static boolean init() {
        if(!initialized) {
            synchronized(CrashReporter.class) {
                if(!initialized) {
                    try {
                        FirebaseApp app = FirebaseApp.getInstance();
                        app.checkNotDeleted();
                        FirebaseCrashlytics instance = app.componentRuntime.get(FirebaseCrashlytics.class);
                        Objects.requireNonNull(instance, "FirebaseCrashlytics component is not present.");
                        crashlytics = instance;
                        instance.setCrashlyticsCollectionEnabled(true);
                    } catch(Throwable e) {
                        e.printStackTrace();
                        return false;
                    }

                    initialized = true;
                }
            }
        }
        return true;
    }

    public static void log(String message) {
        if(!initialized) {
            return;
        }
        try {
            CrashlyticsCore core = crashlytics.core;
            // Entries are stamped with milliseconds since the core's start time; the write is
            // queued on the controller's background worker, so this call returns before the entry
            // is written.
            long timestamp = System.currentTimeMillis() - core.startTime;
            CrashlyticsController controller = core.controller;
            controller.backgroundWorker.submit(new WriteLogTask(controller, timestamp, message));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordException(Throwable throwable) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.recordException(throwable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setIntKey(String key, int value) {
        if(!initialized) {
            return;
        }
        try {
            // Integers and booleans are stored as their string forms, so all three setters end in
            // the same string-valued setCustomKey.
            crashlytics.core.setCustomKey(key, Integer.toString(value));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStringKey(String key, String value) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.core.setCustomKey(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBoolKey(String key, boolean value) {
        if(!initialized) {
            return;
        }
        try {
            crashlytics.core.setCustomKey(key, Boolean.toString(value));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
