// Stand-in for Firebase Analytics, under the names the app calls: it keeps the logged events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static FirebaseAnalytics instance;

    public final Context context;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Another application context replaces the instance and its events; the library keeps one
        // per process.
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }
}
