package geofence;

/**
 * Asks the server for the geofences near a location.
 */
public class LocationRequestEvent implements Marker {
  public final SessionState sessionState;
  public final LocationUpdate location;

  public LocationRequestEvent(SessionState sessionState, LocationUpdate location) {
    this.sessionState = sessionState;
    this.location = location;
  }
}
