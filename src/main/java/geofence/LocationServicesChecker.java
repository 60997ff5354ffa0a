/*
 * Holds only a log tag built from its own class.
 */
package geofence;

import com.appboy.support.Logger;

public class LocationServicesChecker {
  public static final String TAG = Logger.getTag(LocationServicesChecker.class);
}
