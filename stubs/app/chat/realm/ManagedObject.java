// Part of the in-memory stand-in for Realm: whether an object is usable.
package app.chat.realm;

public class ManagedObject {
    // an unmanaged object always is; a managed one while its realm is open and its row stored
    public static boolean isValid(Object object) {
        if (!(object instanceof g.e.f0.n)) {
            return true;
        }
        ProxyState<?> state = ((g.e.f0.n) object).getProxyState();
        return !state.realm.closed && state.row.getTable().rows.containsKey(state.row.getObjectKey());
    }
}
