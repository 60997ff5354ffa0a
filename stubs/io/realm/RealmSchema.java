// Stand-in for Realm's RealmSchema: the schema of each stored class.
package io.realm;

import app.chat.realm.p;
import app.chat.realm.z;

public class RealmSchema {
    public final p realm;

    public RealmSchema(p realm) {
        this.realm = realm;
    }

    // getSchemaForClass
    public z c(Class<?> type) {
        return new z(realm.table(type));
    }
}
