// Stand-in for Realm's RealmObject under the short name the models extend.
package app.chat.realm;

public class x implements RealmMarker {
    public void deleteFromRealm() {
        ProxyState<?> state = ((g.e.f0.n) this).getProxyState();
        state.realm.checkIfValid();
        state.row.getTable().rows.remove(state.row.getObjectKey());
    }
}
