// Stand-in for Realm's RealmResults under the short name the app calls.
package app.chat.realm;

import io.realm.internal.OsResults;

public class a0<E> extends n<E> {
    public a0(p realm, OsResults results, Class<E> type) {
        super(realm, results, type);
    }
}
