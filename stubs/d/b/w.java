// Stand-in for Braze's (Appboy's) push handling in a messaging service.
package d.b;

import android.content.Context;

import d.f.g.x.p;

public class w {
    // handleBrazeRemoteMessage: true for Braze's own pushes, which it takes
    public static boolean a(Context context, p remoteMessage) {
        return "true".equals(remoteMessage.N0().get("_ab"));
    }
}
