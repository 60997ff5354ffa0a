package geofence;

/**
 * Where a manager's events go.
 */
public interface EventDispatcher {
}
