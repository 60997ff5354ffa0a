// Part of the in-memory stand-in for Realm: a query's conditions on a table.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class TableQuery {
    public static class Conditions {
        public final Table table;
        // column, then the value an equal string must have or the most a number may be
        public final List<Object[]> equal = new ArrayList<>();
        public final List<long[]> atMost = new ArrayList<>();

        public Conditions(Table table) {
            this.table = table;
        }

        public List<Long> keys() {
            List<Long> keys = new ArrayList<>();
            for (java.util.Map.Entry<Long, Object[]> row : table.rows.entrySet()) {
                boolean match = true;
                for (Object[] condition : equal) {
                    match &= condition[1].equals(row.getValue()[(Integer) condition[0]]);
                }
                for (long[] condition : atMost) {
                    Object value = row.getValue()[(int) condition[0]];
                    match &= value != null && ((Number) value).longValue() <= condition[1];
                }
                if (match) {
                    keys.add(row.getKey());
                }
            }
            return keys;
        }
    }

    public final Table table;
    public final long nativePtr;
    public boolean queryValidated = true;

    public TableQuery(Object nativeContext, Table table, long nativePtr) {
        this.table = table;
        this.nativePtr = nativePtr;
    }

    /**
     * Only the first column key is used and caseSensitive is ignored, so matches are always exact,
     * whereas Realm follows link paths and can compare case-insensitively.
     */
    public void nativeEqual(long nativePtr, long[] columnKeys, long[] tablePtrs, String value, boolean caseSensitive) {
        ((Conditions) Handles.get(nativePtr)).equal.add(new Object[]{(int) columnKeys[0], value});
    }

    public void atMost(long columnKey, long value) {
        ((Conditions) Handles.get(nativePtr)).atMost.add(new long[]{columnKey, value});
    }

    public void validateQuery() {
        queryValidated = true;
    }
}
