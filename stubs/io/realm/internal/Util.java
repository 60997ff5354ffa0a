// Part of the in-memory stand-in for Realm.
package io.realm.internal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import io.realm.ImportFlag;

public class Util {
    public static Set<ImportFlag> toSet(ImportFlag[] flags) {
        return new HashSet<>(Arrays.asList(flags));
    }
}
