package geofence;

import sdk.internal.models.GeofenceData;

public interface GeofenceHandler {
  GeofenceData getGeofence(String id);

  void requestSingleLocationUpdate(boolean ignoreRateLimit);

  void onSingleLocationResult(boolean successful);
}
