// Stand-in for the Facebook SDK's setup (FacebookSdk), under the names the app calls.
package d.c;

import android.app.ActivityThread;
import android.content.Context;

public class n {
    // automatic logging of app events
    public static boolean i = true;

    public static Context context;

    // sdkInitialize
    public static synchronized void k(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        // the SDK is set up once per process, that is once per application
        if (context == null || context != ActivityThread.currentApplication()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
