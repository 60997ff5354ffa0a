// Part of the in-memory stand-in for Realm: the "native pointers" the app's code passes around are
// handles onto the stand-in's own objects.
package io.realm.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Handles {
    static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    static final AtomicLong next = new AtomicLong(1);

    public static long put(Object object) {
        long handle = next.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    public static Object get(long handle) {
        return objects.get(handle);
    }
}
