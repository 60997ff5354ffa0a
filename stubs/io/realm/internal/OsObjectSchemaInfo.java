// Part of the in-memory stand-in for Realm: a class's properties, as the app declares them or as a
// table has them.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class OsObjectSchemaInfo {
    public final String name;
    public final List<Property> properties = new ArrayList<>();
    public final long nativePtr = Handles.put(this);

    public OsObjectSchemaInfo(String name, Object unused) {
        this.name = name;
    }

    public OsObjectSchemaInfo(Table table) {
        this.name = table.name;
        for (String column : table.columns) {
            properties.add(new Property(column, column.equals("_id")));
        }
    }

    public long columnKey(String column) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).name.equals(column)) {
                return i;
            }
        }
        throw new IllegalStateException("Property '" + name + "." + column + "' does not exist.");
    }

    /**
     * The computed pointers are ignored here, whereas Realm adds both persisted and computed
     * properties.
     */
    public static void nativeAddProperties(long nativePtr, long[] persisted, long[] computed) {
        for (long property : persisted) {
            ((OsObjectSchemaInfo) Handles.get(nativePtr)).properties.add((Property) Handles.get(property));
        }
    }

    public static long nativeGetPrimaryKeyProperty(long nativePtr) {
        for (Property property : ((OsObjectSchemaInfo) Handles.get(nativePtr)).properties) {
            if (property.primaryKey) {
                return Handles.put(property);
            }
        }
        return 0;
    }

    public static class Builder {
        final OsObjectSchemaInfo info;

        public Builder(String name, int persistedCount, int computedCount) {
            info = new OsObjectSchemaInfo(name, null);
        }

        /**
         * The type, indexed and required flags are dropped here, whereas Realm keeps them on the
         * property.
         */
        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            info.properties.add(new Property(name, isPrimaryKey));
            return this;
        }

        public OsObjectSchemaInfo build() {
            return info;
        }
    }
}
