// Stand-in for Firebase Messaging's NotificationParams, under the names the app calls.
package d.f.g.x;

import android.os.Bundle;

public class o {
    public final Bundle data;

    public o(Bundle data) {
        this.data = data;
    }

    // isNotification: the message carries a notification part
    public static boolean l(Bundle data) {
        return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.notification.e"));
    }
}
