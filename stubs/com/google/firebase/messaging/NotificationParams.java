// Stand-in for Firebase Messaging's NotificationParams, under the names the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    public final Bundle data;

    public NotificationParams(Bundle data) {
        this.data = data;
    }

    // the message carries a notification part
    public static boolean isNotification(Bundle data) {
        return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.notification.e"));
    }
}
