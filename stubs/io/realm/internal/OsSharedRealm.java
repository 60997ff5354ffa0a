// Part of the in-memory stand-in for Realm: the shared database and its version.
package io.realm.internal;

import io.realm.Realm;

public class OsSharedRealm {
    public final Realm realm;
    public final long nativePtr = Handles.put(this);
    public static long version = 0;

    public OsSharedRealm(Realm realm) {
        this.realm = realm;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public OsSchemaInfo getSchemaInfo() {
        return new OsSchemaInfo(realm);
    }

    public Long getVersionID() {
        return version;
    }
}
