package geofence;

/**
 * Reports a geofence transition to the server.
 */
public class GeofenceReportEvent implements Marker {
  public final SessionState sessionState;
  public final GeofenceEvent event;

  public GeofenceReportEvent(SessionState sessionState, GeofenceEvent event) {
    this.sessionState = sessionState;
    this.event = event;
  }
}
