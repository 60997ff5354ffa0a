// Stand-in for Realm's RealmObjectProxy under the short name the models call: a managed object,
// bound to its row by b().
package g.e.f0;

import app.chat.realm.ProxyState;

public interface n {
    // realm$injectObjectContext
    void b();

    ProxyState<?> getProxyState();
}
