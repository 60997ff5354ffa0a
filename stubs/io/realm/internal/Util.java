// Part of the in-memory stand-in for Realm.
package io.realm.internal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.chat.realm.i_2;

public class Util {
    // toSet
    public static Set<i_2> c(i_2[] flags) {
        return new HashSet<>(Arrays.asList(flags));
    }
}
