// Part of the in-memory stand-in for Realm: a managed proxy bound by injectObjectContext.
package app.chat.realm.internal;

import app.chat.realm.ProxyState;

public interface RealmObjectProxy extends g.e.f0.n {
    ProxyState<?> getProxyState();

    void injectObjectContext();

    default void b() {
        injectObjectContext();
    }
}
