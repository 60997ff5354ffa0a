/*
 * Reads stored geofences back from a preferences map whose values are JSON text, and reads the
 * config's on switch.
 */
package geofence;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.appboy.models.GeofenceData;
import com.appboy.support.Logger;

/**
 * Geofences are stored one an entry, under their id, as their JSON.
 */
public class GeofenceStorageUtil {

  public static boolean isConfigEnabled(ConfigProvider configProvider) {
    return configProvider.geofencesEnabled;
  }

  public static List<GeofenceData> loadGeofences(SharedPreferences preferences) {
    List<GeofenceData> geofences = new ArrayList<>();
    // Each value is cast and parsed on its own; one that is not a String or not readable is logged
    // and skipped, so the rest still load.
    for (Object json : preferences.getAll().values()) {
      try {
        geofences.add(new GeofenceData(new JSONObject((String) json)));
      } catch (Exception e) {
        Logger.e(GeofenceManager.TAG, "Stored geofence is not readable: " + json, e);
      }
    }
    return geofences;
  }
}
