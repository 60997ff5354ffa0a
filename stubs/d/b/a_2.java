// Stand-in for Braze (Appboy), under the names the app calls: the device id it keeps.
package d.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {
    public final DeviceIdReader d_5;

    public a_2(Context context) {
        d_5 = new DeviceIdReader(context.getSharedPreferences("com.appboy.device", Context.MODE_PRIVATE));
    }

    // getInstance
    public static a_2 h(Context context) {
        return new a_2(context.getApplicationContext());
    }

    // isDisabled
    public static boolean i() {
        return false;
    }

    public static class DeviceIdReader {
        public final SharedPreferences prefs;

        public DeviceIdReader(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        // getDeviceId: made once, then kept
        public synchronized String a() {
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
            return id;
        }
    }
}
