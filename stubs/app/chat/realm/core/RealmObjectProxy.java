// Part of the in-memory stand-in for Realm: a managed proxy bound by injectContext.
package app.chat.realm.core;

import app.chat.realm.ProxyState;

public interface RealmObjectProxy extends g.e.f0.n {
    ProxyState<?> getProxyState();

    void injectContext();

    default void b() {
        injectContext();
    }
}
