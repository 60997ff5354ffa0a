// Part of the in-memory stand-in for Realm: the schema of each stored class.
package io.realm.internal;

import app.chat.realm.p;

public class OsSchemaInfo {
    public final p realm;

    public OsSchemaInfo(p realm) {
        this.realm = realm;
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        return new OsObjectSchemaInfo(realm.table(className));
    }

    public OsObjectSchemaInfo a(String className) {
        return getObjectSchemaInfo(className);
    }
}
