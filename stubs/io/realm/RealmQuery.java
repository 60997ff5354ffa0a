// Stand-in for Realm's RealmQuery, under the names the app calls.
package io.realm;

import app.chat.realm.a0;
import app.chat.realm.p;
import io.realm.internal.OsResults;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;

public class RealmQuery<E> {
    public final p realm;
    public final Class<E> type;
    public final Table table;
    public final TableQuery query;

    public RealmQuery(p realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        this.table = realm.table(type);
        this.query = new TableQuery(table.c, table, table.nativeWhere(table.b));
    }

    // equalTo
    public RealmQuery<E> a(String field, String value) {
        query.nativeEqual(query.c, new long[]{table.columnKey(field)}, new long[]{table.b}, value, true);
        return this;
    }

    // lessThanOrEqualTo
    public RealmQuery<E> e(String field, long value) {
        query.atMost(table.columnKey(field), value);
        return this;
    }

    // findAll
    public a0<E> b() {
        realm.b();
        return new a0<>(realm, new OsResults(realm.f, table, OsResults.nativeCreateResults(realm.f.getNativePtr(), query.c, 0)), type);
    }

    // findFirst
    public E c() {
        a0<E> results = b();
        return results.size() == 0 ? null : results.get(0);
    }
}
