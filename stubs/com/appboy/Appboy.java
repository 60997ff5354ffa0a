// Stand-in for Braze (Appboy), under the names the app calls: the device id it keeps.
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Appboy {
    public final DeviceIdReader deviceIdReader;

    public Appboy(Context context) {
        deviceIdReader = new DeviceIdReader(context.getSharedPreferences("com.appboy.device", Context.MODE_PRIVATE));
    }

    /**
     * This stub builds a new Appboy on every call, unlike Braze, which keeps one instance.
     */
    public static Appboy getInstance(Context context) {
        return new Appboy(context.getApplicationContext());
    }

    public static boolean isDisabled() {
        return false;
    }

    public static class DeviceIdReader {
        public final SharedPreferences prefs;

        public DeviceIdReader(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        // made once, then kept
        public synchronized String getDeviceId() {
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
            return id;
        }
    }
}
