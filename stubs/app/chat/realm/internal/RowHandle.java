// Part of the in-memory stand-in for Realm: a row, also by its index.
package app.chat.realm.internal;

public interface RowHandle extends app.chat.realm.core.RowHandle {
    long getRowIndex();
}
