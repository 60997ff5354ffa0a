// Stand-in for Realm's RealmSchema: the schema of each stored class.
package io.realm;

public class RealmSchema {
    public final Realm realm;

    public RealmSchema(Realm realm) {
        this.realm = realm;
    }

    public RealmObjectSchema getSchemaForClass(Class<?> type) {
        return new RealmObjectSchema(realm.table(type));
    }
}
