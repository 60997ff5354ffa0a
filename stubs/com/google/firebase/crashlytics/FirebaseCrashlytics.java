// Stand-in for Firebase Crashlytics, under the names the app calls. Reports are not sent: they are
// kept in memory.
package com.google.firebase.crashlytics;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

public class FirebaseCrashlytics {
    public final CrashlyticsCore core = new CrashlyticsCore();
    public boolean collectionEnabled = false;

    public void recordException(Throwable throwable) {
        core.exceptions.add(throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
