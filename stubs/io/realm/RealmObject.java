// Stand-in for Realm's RealmObject, which the models extend.
package io.realm;

import app.chat.realm.RealmMarker;
import io.realm.internal.RealmObjectProxy;

public class RealmObject implements RealmMarker {
    public void deleteFromRealm() {
        ProxyState<?> state = ((RealmObjectProxy) this).getProxyState();
        state.realm.checkIfValid();
        state.row.getTable().rows.remove(state.row.getObjectKey());
    }

    // an unmanaged object always is; a managed one while its realm is open and its row stored
    public static boolean isValid(Object object) {
        if (!(object instanceof RealmObjectProxy)) {
            return true;
        }
        ProxyState<?> state = ((RealmObjectProxy) object).getProxyState();
        return !state.realm.closed && state.row.getTable().rows.containsKey(state.row.getObjectKey());
    }
}
