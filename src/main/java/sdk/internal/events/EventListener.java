package sdk.internal.events;

/**
 * Told of the events of a user's session.
 */
public interface EventListener {
}
