// Part of the in-memory stand-in for Realm: a persisted property of a class.
package io.realm.internal;

import io.realm.RealmFieldType;

public class Property {
    public final String name;
    public final boolean primaryKey;

    public Property(String name, boolean primaryKey) {
        this.name = name;
        this.primaryKey = primaryKey;
    }

    public Property(long nativePtr) {
        this(((Property) Handles.get(nativePtr)).name, ((Property) Handles.get(nativePtr)).primaryKey);
    }

    public static long nativeCreatePersistedProperty(String name, int type, boolean isPrimary, boolean isIndexed) {
        return Handles.put(new Property(name, isPrimary));
    }

    /**
     * Returns the ordinal and ignores required, whereas Realm maps to its core type code.
     */
    public static int convertFromRealmFieldType(RealmFieldType type, boolean required) {
        return type.ordinal();
    }
}
