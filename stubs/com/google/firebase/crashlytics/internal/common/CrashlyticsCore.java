// Stand-in for Crashlytics' core, under the names the app calls.
package com.google.firebase.crashlytics.internal.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashlyticsCore {
    // epoch ms
    public final long startTime = System.currentTimeMillis();
    public final CrashlyticsController controller = new CrashlyticsController();
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

    public void setCustomKey(String key, String value) {
        // Stored as given, without the library's 1024-character cut or 64-key limit.
        keys.put(key, value == null ? "" : value);
    }
}
