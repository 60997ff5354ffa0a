// Stand-in for Crashlytics' controller, under the names the app calls.
package com.google.firebase.crashlytics.internal.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashlyticsController {
    public final UserMetadata userMetadata = new UserMetadata();
    public final BackgroundWorker backgroundWorker = new BackgroundWorker();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public String userId;

    public static class BackgroundWorker {
        // tasks run in order, on the caller's thread
        public synchronized void submit(Runnable task) {
            task.run();
        }
    }
}
