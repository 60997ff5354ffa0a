// Stand-in for Braze's (Appboy's) push handling in a messaging service.
package d.b;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class w {
    // handleBrazeRemoteMessage: true for Braze's own pushes, which it takes
    public static boolean a(Context context, RemoteMessage remoteMessage) {
        return "true".equals(remoteMessage.getData().get("_ab"));
    }
}
