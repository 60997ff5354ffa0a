/*
 * Declares an empty marker interface with no methods or constants.
 */
package geofence;

public interface Marker {
}
