// Part of the in-memory stand-in for Realm: column keys, copied between its own kind.
package app.chat.realm.internal;

public abstract class ColumnInfoBase extends app.chat.realm.core.ColumnInfoBase {
    public ColumnInfoBase(int columnCount) {
        super(columnCount);
    }

    public abstract void copyColumnInfo(ColumnInfoBase src, ColumnInfoBase dst);

    @Override
    public void copyColumnInfo(app.chat.realm.core.ColumnInfoBase src, app.chat.realm.core.ColumnInfoBase dst) {
        copyColumnInfo((ColumnInfoBase) src, (ColumnInfoBase) dst);
    }
}
