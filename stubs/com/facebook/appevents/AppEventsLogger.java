// Stand-in for the Facebook SDK's AppEventsLogger, under the names the app calls.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static Application activatedApplication;

    // remembered while automatic event logging is on
    public static void activateApp(Application application, String applicationId) {
        activatedApplication = FacebookSdk.autoLogAppEventsEnabled ? application : null;
    }
}
