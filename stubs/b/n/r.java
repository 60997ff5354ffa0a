// Stand-in for androidx lifecycle's ProcessLifecycleOwner, under the names the app calls: its
// observers' @q(ON_START) methods run when the first activity starts, @q(ON_STOP) when the last
// one stops.
package b.n;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class r {
    // the instance
    public static final r j = new r();

    // its lifecycle
    public final Registry g = new Registry();

    public static class Registry implements Application.ActivityLifecycleCallbacks {
        public final List<h_2> observers = new ArrayList<>();
        public Application application;
        public int started = 0;

        // addObserver
        public synchronized void a(h_2 observer) {
            Application current = ActivityThread.currentApplication();
            if (current != application) {
                // a new process: start counting afresh
                observers.clear();
                started = 0;
                application = current;
                current.registerActivityLifecycleCallbacks(this);
            }
            observers.add(observer);
        }

        public void dispatch(e_2.a_2 event) {
            List<h_2> targets;
            synchronized (this) {
                targets = new ArrayList<>(observers);
            }
            for (h_2 observer : targets) {
                for (Method method : observer.getClass().getMethods()) {
                    q annotation = method.getAnnotation(q.class);
                    if (annotation != null && (annotation.value() == event || annotation.value() == e_2.a_2.ON_ANY)) {
                        try {
                            method.invoke(observer);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (++started == 1) {
                dispatch(e_2.a_2.ON_START);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                dispatch(e_2.a_2.ON_STOP);
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
