// Stand-in for Braze's (Appboy's) session event listener type.
package com.appboy.events;

/**
 * Told of the events of a user's session.
 */
public interface EventListener {
}
