/*
 * Declares an empty interface that carries no methods or constants.
 */
package app.chat.realm;

public interface RealmMarker {
}
