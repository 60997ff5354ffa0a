// Stand-in for the Facebook SDK's setup (FacebookSdk), under the names the app calls.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class FacebookSdk {
    public static boolean autoLogAppEventsEnabled = true;

    public static Context context;

    public static synchronized void sdkInitialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static synchronized Context getApplicationContext() {
        // the SDK is set up once per process, that is once per application
        if (context == null || context != ActivityThread.currentApplication()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
