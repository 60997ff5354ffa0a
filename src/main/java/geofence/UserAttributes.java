/*
 * An empty class that SessionStorage holds and swaps as a whole.
 */
package geofence;

public class UserAttributes {
}
