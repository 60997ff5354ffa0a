// Part of the in-memory stand-in for Realm: a row, read and written by column key.
package io.realm.internal;

public interface RowHandle {
    String getString(long column);

    long getLong(long column);

    boolean isNull(long column);

    void setNull(long column);

    void setString(long column, String value);

    void setLong(long column, long value);

    Table getTable();

    long getObjectKey();

    long getRowIndex();
}
