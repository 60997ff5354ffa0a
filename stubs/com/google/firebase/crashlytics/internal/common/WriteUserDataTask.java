// Stand-in for Crashlytics' user-data-writing task.
package com.google.firebase.crashlytics.internal.common;

public class WriteUserDataTask implements Runnable {
    public final CrashlyticsController controller;
    public final UserMetadata metadata;

    public WriteUserDataTask(CrashlyticsController controller, UserMetadata metadata) {
        this.controller = controller;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        controller.userId = metadata.userId;
    }
}
