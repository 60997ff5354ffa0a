// Part of the in-memory stand-in for Realm: what a realm is to its proxies, and the context that
// binds a proxy as it is made.
package io.realm;

import java.util.List;

import io.realm.internal.OsSharedRealm;
import io.realm.internal.RowHandle;

public class BaseRealm {
    public static class RealmObjectContext {
        public BaseRealm realm;
        public RowHandle row;
        public Object columnInfo;
        public boolean acceptDefaultValue;
        public List<String> excludeFields;
    }

    public static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<>();

    public final RealmConfiguration configuration = new RealmConfiguration();
    public OsSharedRealm sharedRealm;
    public boolean closed = false;

    public Boolean getState() {
        return closed;
    }

    public long getVersion() {
        return OsSharedRealm.version;
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
