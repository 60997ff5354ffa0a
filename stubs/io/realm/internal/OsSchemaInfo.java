// Part of the in-memory stand-in for Realm: the schema of each stored class.
package io.realm.internal;

import io.realm.Realm;

public class OsSchemaInfo {
    public final Realm realm;

    public OsSchemaInfo(Realm realm) {
        this.realm = realm;
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        return new OsObjectSchemaInfo(realm.table(className));
    }
}
