// Part of the in-memory stand-in for Realm: the row keys a query found.
package io.realm.internal;

import java.util.List;

public class OsResults {
    public final long nativePtr;
    public boolean loaded = false;
    public final Table table;

    public OsResults(OsSharedRealm sharedRealm, Table table, long nativePtr) {
        this.table = table;
        this.nativePtr = nativePtr;
    }

    /**
     * Keys are fixed at creation here, whereas Realm's results follow later changes to the table.
     */
    public static long nativeCreateResults(long sharedRealmPtr, long queryPtr, long orderingPtr) {
        return Handles.put(((TableQuery.Conditions) Handles.get(queryPtr)).keys());
    }

    public static void nativeEvaluateQueryIfNeeded(long nativePtr, boolean wantsNotifications) {
    }

    public void notifyChangeListeners(long nativeChangeSetPtr) {
        loaded = true;
    }

    @SuppressWarnings("unchecked")
    public List<Long> keys() {
        return (List<Long>) Handles.get(nativePtr);
    }
}
