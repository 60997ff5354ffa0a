// Stand-in for Crashlytics' log-writing task.
package com.google.firebase.crashlytics.internal.common;

public class WriteLogTask implements Runnable {
    public final CrashlyticsController controller;
    public final long timestamp;
    public final String message;

    public WriteLogTask(CrashlyticsController controller, long timestamp, String message) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public void run() {
        controller.logs.add(timestamp + " " + message);
    }
}
