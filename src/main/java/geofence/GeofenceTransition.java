/*
 * Which crossing of a geofence is meant: going in or going out.
 */
package geofence;

public enum GeofenceTransition {
  ENTER,
  EXIT
}
