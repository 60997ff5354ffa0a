// Stand-in for Realm's RealmObjectSchema, under the names the app calls.
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.fields.FieldDescriptor;

public class RealmObjectSchema {
    public final Table table;

    public RealmObjectSchema(Table table) {
        this.table = table;
    }

    public FieldDescriptor getColumnIndices(String field, RealmFieldType type) {
        return new FieldDescriptor(table.nativeTableRefPtr, table.columnKey(field));
    }
}
