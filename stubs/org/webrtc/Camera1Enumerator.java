// Stand-in for WebRTC's Camera1Enumerator: a front and a back camera.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        // Always these two names, whereas WebRTC lists the device's real cameras.
        return new String[]{"Camera 1, Facing front", "Camera 0, Facing back"};
    }

    public boolean isFrontFacing(String name) {
        return name.endsWith("front");
    }

    public CameraVideoCapturer createCapturer(String name, CameraVideoCapturer.CameraEventsHandler handler) {
        return new CameraCapturer(name, isFrontFacing(name));
    }
}
