package app.call;

import android.content.pm.PackageManager;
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
                // Escape for the single-quoted JavaScript string
                String escaped = address.replace("\\", "\\\\").replace("'", "\\'");
                locationResolver.activity.runJavascript("javascript:AndroidHandler.locationChanged('" + escaped + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(locationResolver.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                locationResolver.locationManager.requestSingleUpdate("network", locationResolver, Looper.getMainLooper());
                return;
            }
            MainActivity activity = locationResolver.activity;
            WebViewHost host = activity.webViewHolder;
            if (host != null && address == null) {
                activity.runOnUiThread(new EvaluateJsRunnable(activity, host, "javascript:AndroidHandler.locationChanged(null)"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null is reported only if no cached address was sent, so a real value is never
            // followed by null.
            if (address == null) {
                MainActivity activity = locationResolver.activity;
                WebViewHost host = activity.webViewHolder;
                if (host != null) {
                    TextBuilder.evaluateJs(activity, host, "javascript:AndroidHandler.locationChanged(null)");
                }
            }
        }
    }
}
