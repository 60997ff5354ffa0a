package geofence;

/**
 * Handed through to the parts of a manager that need the SDK's services; none do here.
 */
public class ServiceLocator {
}
