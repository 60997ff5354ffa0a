// Stand-in for Firebase Messaging's RemoteMessage, under the names the app calls.
package d.f.g.x;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class p {
    // the message as delivered
    public final Bundle b;
    // the notification part, built on first use
    public b_2 d_5;

    public p(Bundle bundle) {
        this.b = bundle;
    }

    // getData: the message's own keys, without the delivery's
    public Map<String, String> N0() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    // Notification
    public static class b_2 {
        public final String title;
        public final String body;

        public b_2(o params, String defaultChannelId) {
            title = params.data.getString("gcm.n.title");
            body = params.data.getString("gcm.n.body");
        }
    }
}
