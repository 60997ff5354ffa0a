// Part of the in-memory stand-in for Realm: no sort or distinct.
package io.realm.internal.core;

public class DescriptorOrdering {
    public final long nativePtr = 0;
}
