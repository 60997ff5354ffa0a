// Part of the in-memory stand-in for Realm: what a realm is to its proxies, and the context that
// binds a proxy as it is made.
package app.chat.realm;

import java.util.List;

import app.chat.realm.internal.RowHandle;
import io.realm.RealmConfiguration;
import io.realm.internal.OsSharedRealm;

public class RealmBase {
    public static class ContextEntry {
        public RealmBase realm;
        public RowHandle row;
        public Object columnInfo;
        public boolean acceptDefaultValue;
        public List<String> excludeFields;
    }

    public static class File {
        public final String name;

        public File(String name) {
            this.name = name;
        }
    }

    public static final ThreadLocal<ContextEntry> objectContext = new ThreadLocal<>();

    public final RealmConfiguration configuration = new RealmConfiguration();
    public final File table = new File(configuration.path);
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
