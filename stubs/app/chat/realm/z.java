// Stand-in for Realm's RealmObjectSchema, under the names the app calls.
package app.chat.realm;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

public class z {
    // the table
    public final Table c;

    public z(Table table) {
        this.c = table;
    }

    // getColumnIndices
    public g.e.f0.t.c_2 a(String field, RealmFieldType type) {
        return new g.e.f0.t.c_2(c.b, c.columnKey(field));
    }
}
