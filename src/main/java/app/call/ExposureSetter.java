/*
 * Runnable that applies one exposure-compensation value to the session's current video capturer.
 */
package app.call;

import org.webrtc.CameraCapturer;
import org.webrtc.CameraVideoCapturer;

public final class ExposureSetter implements Runnable {
    public final WebRtcSession engine;
    public final int exposure;

    public ExposureSetter(WebRtcSession engine, int exposure) {
        this.engine = engine;
        this.exposure = exposure;
    }

    public final void run() {

        CameraVideoCapturer capturer = engine.videoCapturer;
        // Only a CameraCapturer takes the value; with no capturer or another kind, the run does
        // nothing.
        if (capturer != null && capturer instanceof CameraCapturer) {
            CameraCapturer camera = (CameraCapturer) capturer;
            camera.setExposureCompensation(exposure);
        }
    }
}
