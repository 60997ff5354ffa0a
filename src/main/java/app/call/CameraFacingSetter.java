package app.call;

import app.billing.CrashReporter;
import app.filter.gl.FilterHost;

// Sets whether front camera is used
public final class CameraFacingSetter implements Runnable {
    public final boolean facing;
    public final WebRtcSession engine;

    public CameraFacingSetter(WebRtcSession engine, boolean facing) {
        this.engine = engine;
        this.facing = facing;
    }

    public final void run() {
        WebRtcSession c = this.engine;
        boolean cameraFacing = this.facing;


        // Skips the switch once resources are released (autoplay is true) or when the camera
        // already faces the requested way.
        if (!c.autoplay && c.frontCamera != cameraFacing) {
            // Camera facing has been changed

            CrashReporter.log("Start MainActivity.setCameraFacing(" + cameraFacing + ")");

            // Release current camera
            boolean isCapturing = c.capturing;
            // The capture state is saved before release so that startCamera can restore it.
            c.releaseVideo();

            if (c.startCamera(cameraFacing, isCapturing)) {
                // The filter is updated only on success, under its own lock, and from
                // c.frontCamera, so it matches what startCamera actually set.
                FilterHost filterHost = c.localRenderer;
                if (filterHost != null) {
                    boolean frontCamera = c.frontCamera;
                    synchronized (filterHost) {
                        filterHost.frontCamera = frontCamera;
                    }
                }
            }
        }
    }
}
