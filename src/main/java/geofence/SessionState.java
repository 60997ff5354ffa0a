/*
 * An empty class whose presence SessionStorage.isReady checks for.
 */
package geofence;

public class SessionState {
}
