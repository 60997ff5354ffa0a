// Stand-in for Realm's OrderedRealmCollectionImpl, under the names the app calls: found rows.
package app.chat.realm;

import io.realm.internal.OsResults;

public class n<E> {
    // the realm, the results
    public final p b;
    public final OsResults e;
    public final Class<E> type;

    public n(p realm, OsResults results, Class<E> type) {
        this.b = realm;
        this.e = results;
        this.type = type;
    }

    // deleteAllFromRealm
    public boolean e() {
        b.b();
        for (long key : e.keys()) {
            e.table.rows.remove(key);
        }
        return !e.keys().isEmpty();
    }

    public int size() {
        return e.keys().size();
    }

    public E get(int index) {
        return b.get(type, e.keys().get(index));
    }
}
