package geofence;

import sdk.internal.support.Logger;

public class LocationServicesChecker {
  public static final String TAG = Logger.getTag(LocationServicesChecker.class);
}
