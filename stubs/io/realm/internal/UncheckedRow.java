// Part of the in-memory stand-in for Realm: one row of a table, by its object key.
package io.realm.internal;

public class UncheckedRow implements RowHandle {
    public final Table table;
    public final long key;

    public UncheckedRow(Table table, long key) {
        this.table = table;
        this.key = key;
    }

    Object value(long column) {
        Object[] row = table.rows.get(key);
        if (row == null) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        return row[(int) column];
    }

    public String getString(long column) {
        return (String) value(column);
    }

    public long getLong(long column) {
        return ((Number) value(column)).longValue();
    }

    public boolean isNull(long column) {
        return value(column) == null;
    }

    public void setNull(long column) {
        table.setNull(column, key, false);
    }

    public void setString(long column, String value) {
        table.setString(column, key, value, false);
    }

    public void setLong(long column, long value) {
        table.setLong(column, key, value, false);
    }

    public Table getTable() {
        return table;
    }

    public long getObjectKey() {
        return key;
    }

    public long getRowIndex() {
        return key;
    }
}
