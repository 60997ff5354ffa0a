/*
 * An interface with no methods, so any class may implement it.
 */
package geofence;

public interface BaseStorage {
}
