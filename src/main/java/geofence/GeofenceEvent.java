/*
 * Pairs an EventType with a JSON payload; both fields are set once in the constructor.
 */
package geofence;

import org.json.JSONObject;

public class GeofenceEvent {
  public final EventType type;
  public final JSONObject data;

  public GeofenceEvent(EventType type, JSONObject data) {
    this.type = type;
    this.data = data;
  }
}
