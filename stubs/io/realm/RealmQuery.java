// Stand-in for Realm's RealmQuery, under the names the app calls.
package io.realm;

import io.realm.internal.OsResults;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;

public class RealmQuery<E> {
    public final Realm realm;
    public final Class<E> type;
    public final Table table;
    public final TableQuery query;

    public RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        this.table = realm.table(type);
        this.query = new TableQuery(table.context, table, table.nativeWhere(table.nativeTableRefPtr));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        // An unknown field gets column key -1 here rather than the IllegalArgumentException that
        // Realm's query throws at once.
        query.nativeEqual(query.nativePtr, new long[]{table.columnKey(field)}, new long[]{table.nativeTableRefPtr}, value, true);
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        query.atMost(table.columnKey(field), value);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, new OsResults(realm.sharedRealm, table, OsResults.nativeCreateResults(realm.sharedRealm.getNativePtr(), query.nativePtr, 0)), type);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.size() == 0 ? null : results.get(0);
    }
}
