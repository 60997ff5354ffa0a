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
        WebRtcSession session = this.engine;
        boolean cameraFacing = this.facing;


        // Skips the switch once resources are released (autoplay is true) or when the camera
        // already faces the requested way.
        if (!session.autoplay && session.frontCamera != cameraFacing) {
            // Camera facing has been changed

            CrashReporter.log("Start MainActivity.setCameraFacing(" + cameraFacing + ")");

            // Release current camera
            boolean isCapturing = session.capturing;
            // The capture state is saved before release so that startCamera can restore it.
            session.releaseVideo();

            if (session.startCamera(cameraFacing, isCapturing)) {
                // The filter is updated only on success, under its own lock, and from
                // session.frontCamera, so it matches what startCamera actually set.
                FilterHost filterHost = session.localRenderer;
                if (filterHost != null) {
                    boolean frontCamera = session.frontCamera;
                    synchronized (filterHost) {
                        filterHost.frontCamera = frontCamera;
                    }
                }
            }
        }
    }
}
