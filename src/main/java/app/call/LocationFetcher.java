package app.call;

import android.os.Build;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.util.TextBuilder;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MainActivity.EvaluateJsRunnable;

public class LocationFetcher implements Runnable {
    public final LocationResolver locator;

    public LocationFetcher(LocationResolver locator) {
        this.locator = locator;
    }

    /**
     * First reports any cached address at once, then requests one fresh network fix, which is
     * delivered to the resolver on the main looper. On API 23 and up without fine-location
     * permission, it reports null instead, unless a cached address was sent.
     */
    public void run() {
        LocationResolver locationResolver = this.locator;
        String address = null;
        try {
            address = locationResolver.getLastKnownAddress("network");
            if (address != null) {
                MainActivity mainActivity = locationResolver.activity;
                StringBuilder append2 = new StringBuilder().append("javascript:AndroidHandler.locationChanged('");
                // Escape for the single-quoted JavaScript string
                String sb2 = append2.append(address.replace("\\", "\\\\").replace("'", "\\'")).append("')").toString();
                mainActivity.runJavascript(sb2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 0 is PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(locationResolver.activity, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                locationResolver.locationManager.requestSingleUpdate("network", locationResolver, Looper.getMainLooper());
                return;
            }
            MainActivity mainActivity2 = locationResolver.activity;
            FileChooserCallback fileChooserCallback = mainActivity2.webViewHolder;
            if (fileChooserCallback != null && address == null) {
                mainActivity2.runOnUiThread(new EvaluateJsRunnable(mainActivity2, fileChooserCallback, "javascript:AndroidHandler.locationChanged(null)"));
            }
        } catch (Exception e22) {
            e22.printStackTrace();
            // Null is reported only if no cached address was sent, so a real value is never
            // followed by null.
            if (address == null) {
                MainActivity mainActivity3 = locationResolver.activity;
                FileChooserCallback fileChooserCallback2 = mainActivity3.webViewHolder;
                if (fileChooserCallback2 != null) {
                    TextBuilder.evaluateJs(mainActivity3, fileChooserCallback2, "javascript:AndroidHandler.locationChanged(null)");
                }
            }
        }
    }
}
