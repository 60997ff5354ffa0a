// Stand-in for Firebase Messaging's RemoteMessage, under the names the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    // the message as delivered
    public final Bundle bundle;
    // built on first use
    public Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    // the message's own keys, without the delivery's
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public static class Notification {
        public final String title;
        public final String body;

        public Notification(NotificationParams params, String defaultChannelId) {
            title = params.data.getString("gcm.n.title");
            body = params.data.getString("gcm.n.body");
        }
    }
}
