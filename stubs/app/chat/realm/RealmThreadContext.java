// Part of the in-memory stand-in for Realm: the same binding context under its other name.
package app.chat.realm;

public class RealmThreadContext {
    public static class ContextEntry extends RealmBase.ContextEntry {
    }

    public static final ThreadLocal<RealmBase.ContextEntry> localContext = RealmBase.objectContext;
}
