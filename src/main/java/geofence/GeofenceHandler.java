/*
 * Looks up geofences by id, asks for one location update and takes its outcome.
 */
package geofence;

import com.appboy.models.GeofenceData;

public interface GeofenceHandler {
  GeofenceData getGeofence(String id);

  void requestSingleLocationUpdate(boolean ignoreRateLimit);

  void onSingleLocationResult(boolean successful);
}
