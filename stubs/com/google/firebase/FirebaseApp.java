// Stand-in for FirebaseApp, under the names the app calls: its components hold the Crashlytics
// stand-in.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseApp {
    public static FirebaseApp instance;

    public final Context context;
    public final ComponentRuntime componentRuntime = new ComponentRuntime();

    public FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    /**
     * Empty, as this stub cannot delete an app; the library throws IllegalStateException after
     * deletion.
     */
    public void checkNotDeleted() {
    }

    public static class ComponentRuntime {
        public final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();

        public <T> T get(Class<T> type) {
            return type.isInstance(crashlytics) ? type.cast(crashlytics) : null;
        }
    }
}
