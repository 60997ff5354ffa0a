/*
 * An empty class; SessionStorage keeps the current user as one.
 */
package geofence;

public class UserProfile {
}
