package geofence;

/**
 * The server's geofence settings: whether geofences are on, how many may be registered, and the
 * least time between two location requests (seconds).
 */
public class ConfigProvider {
  public boolean geofencesEnabled = true;
  public int maxGeofences = 20;
  public long minRequestInterval = 3600;

  public int getMaxGeofences() {
    return maxGeofences;
  }
}
