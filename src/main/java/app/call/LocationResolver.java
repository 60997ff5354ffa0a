/*
 * Turns a device location into a small JSON string with a country code and administrative area,
 * and passes it to the web page through AndroidHandler.locationChanged. getLastKnownAddress serves
 * a cached fix to callers. As a LocationListener, the class takes one fresh fix and unregisters
 * itself when it arrives. Failures are caught and end as a null return or a null report to the
 * page.
 */
package app.call;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.util.TextBuilder;
import vixr.bermuda.MainActivity;

public class LocationResolver implements LocationListener {
    public MainActivity activity = null;
    public LocationManager locationManager;

    public LocationResolver(MainActivity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
    }

    // get last known location
    public final String getLastKnownAddress(String locationProvider) {
        try {
            // On API 23 and up, coarse-location permission is required; without it the method
            // returns null before the location manager is used.
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            // When the provider has no cached fix this is null, which falls through to the final
            // return null.
            Location lastKnownLocation = this.locationManager.getLastKnownLocation(locationProvider);
            if (lastKnownLocation != null) {
                return reverseGeocode(lastKnownLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // get location info from latitude/longitude
    public final String reverseGeocode(Location location) {
        try {
            // Geocoding uses the English locale and asks for at most one result, so only the first
            // address is read.
            List<Address> addresses = new Geocoder(this.activity, Locale.ENGLISH)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address addr = addresses.get(0);
                String countryCode = addr.getCountryCode();
                // The cityName key holds the address's administrative area, not its locality.
                String cityName = addr.getAdminArea();
                JSONObject json = new JSONObject();
                // JSONObject drops a key whose value is null, so a missing country code or area
                // leaves that key out, giving for example {"countryCode":"DE"}.
                json.put("countryCode", countryCode);
                json.put("cityName", cityName);
                return json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onLocationChanged(Location location) {
        try {
            // Updates are removed first, so this listener handles only one fix; a
            // SecurityException here is logged and geocoding still goes ahead.
            this.locationManager.removeUpdates(this);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        String loc = reverseGeocode(location);
        if (loc == null) {
            WebViewHost host = this.activity.webViewHolder;
            if (host != null) {
                TextBuilder.evaluateJs(this.activity, host, "javascript:AndroidHandler.locationChanged(null)");
            }
            return;
        }
        // Escape for the single-quoted JavaScript string
        String escaped = loc.replace("\\", "\\\\").replace("'", "\\'");
        this.activity.runJavascript("javascript:AndroidHandler.locationChanged('" + escaped + "')");
    }

    /**
     * Required by the listener interface; status changes are ignored.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
        // A disabled provider is reported to the page as null, but only while a web view host
        // exists.
        WebViewHost host = this.activity.webViewHolder;
        if (host != null) {
            TextBuilder.evaluateJs(this.activity, host, "javascript:AndroidHandler.locationChanged(null)");
        }
    }
}
