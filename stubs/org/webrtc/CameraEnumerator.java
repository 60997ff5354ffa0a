// Stand-in for WebRTC's CameraEnumerator.
package org.webrtc;

/**
 * Unlike WebRTC's CameraEnumerator, this interface has no isBackFacing or getSupportedFormats.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String name);

    CameraVideoCapturer createCapturer(String name, CameraVideoCapturer.CameraEventsHandler handler);
}
