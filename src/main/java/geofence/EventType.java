/*
 * The kinds of GeofenceEvent; GEOFENCE is its only constant.
 */
package geofence;

public enum EventType {
  GEOFENCE
}
