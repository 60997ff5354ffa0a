// Stand-in for the Facebook SDK's AppEventsLogger, under the names the app calls.
package d.c.h0;

import android.app.Application;

import d.c.n;

public class m_2 {
    public static Application activatedApplication;

    // activateApp: remembered while automatic event logging is on
    public static void a(Application application, String applicationId) {
        activatedApplication = n.i ? application : null;
    }
}
