/*
 * An empty class; SessionStorage keeps one final instance of it.
 */
package geofence;

public class SessionInfo {
}
