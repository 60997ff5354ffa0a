// Part of the in-memory stand-in for Realm: a class's column keys, looked up by name.
package io.realm.internal;

public abstract class ColumnInfoBase {
    public ColumnInfoBase(int columnCount) {
    }

    public long addColumnDetails(String javaName, String columnName, OsObjectSchemaInfo objectSchemaInfo) {
        return objectSchemaInfo.columnKey(columnName);
    }

    public abstract void copyColumnInfo(ColumnInfoBase src, ColumnInfoBase dst);
}
