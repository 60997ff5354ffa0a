package geofence;

/**
 * Where the device is, from a location result.
 */
public class LocationUpdate {
  public final double latitude;
  public final double longitude;
  public final float accuracy;

  public LocationUpdate(double latitude, double longitude, float accuracy) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.accuracy = accuracy;
  }
}
