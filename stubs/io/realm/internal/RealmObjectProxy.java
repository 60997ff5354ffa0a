// Stand-in for Realm's RealmObjectProxy: a managed object, bound to its row by
// injectObjectContext as it is made.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {
    ProxyState<?> getProxyState();

    void injectObjectContext();
}
