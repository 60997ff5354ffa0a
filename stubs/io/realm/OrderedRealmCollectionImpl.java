// Stand-in for Realm's OrderedRealmCollectionImpl, under the names the app calls: found rows.
package io.realm;

import io.realm.internal.OsResults;

public class OrderedRealmCollectionImpl<E> {
    public final Realm realm;
    public final OsResults osResults;
    public final Class<E> type;

    public OrderedRealmCollectionImpl(Realm realm, OsResults results, Class<E> type) {
        this.realm = realm;
        this.osResults = results;
        this.type = type;
    }

    public boolean deleteAllFromRealm() {
        // No write transaction is checked; the library throws IllegalStateException outside one.
        realm.checkIfValid();
        for (long key : osResults.keys()) {
            osResults.table.rows.remove(key);
        }
        return !osResults.keys().isEmpty();
    }

    public int size() {
        return osResults.keys().size();
    }

    public E get(int index) {
        return realm.get(type, osResults.keys().get(index));
    }
}
