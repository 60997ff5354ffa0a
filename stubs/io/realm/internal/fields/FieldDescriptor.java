// Stand-in for Realm's FieldDescriptor, under the names the app calls.
package io.realm.internal.fields;

public class FieldDescriptor {
    public final long tablePtr;
    public final long columnKey;

    public FieldDescriptor(long tablePtr, long columnKey) {
        this.tablePtr = tablePtr;
        this.columnKey = columnKey;
    }

    public long[] getColumnKeys() {
        return new long[]{columnKey};
    }

    public long[] getNativeTablePointers() {
        return new long[]{tablePtr};
    }
}
