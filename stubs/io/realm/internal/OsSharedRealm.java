// Part of the in-memory stand-in for Realm: the shared database and its version.
package io.realm.internal;

import app.chat.realm.p;

public class OsSharedRealm {
    public final p realm;
    public final long nativePtr = Handles.put(this);
    public static long version = 0;

    public OsSharedRealm(p realm) {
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
