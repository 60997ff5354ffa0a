package app.call;

// Restarts local capture and enables the tracks
public final class RestartRunnable implements Runnable {
    public final WebRtcSession engine;

    public RestartRunnable(WebRtcSession engine) {
        this.engine = engine;
    }

    /**
     * Capture is restarted before the tracks are enabled.
     */
    public final void run() {
        // Restart local capture
        engine.startDefaultCapture();
        engine.setTracksEnabled(true);
    }
}
