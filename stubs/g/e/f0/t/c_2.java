// Stand-in for Realm's FieldDescriptor, under the names the app calls.
package g.e.f0.t;

public class c_2 {
    public final long tablePtr;
    public final long columnKey;

    public c_2(long tablePtr, long columnKey) {
        this.tablePtr = tablePtr;
        this.columnKey = columnKey;
    }

    // getColumnKeys
    public long[] d() {
        return new long[]{columnKey};
    }

    // getNativeTablePointers
    public long[] e() {
        return new long[]{tablePtr};
    }
}
