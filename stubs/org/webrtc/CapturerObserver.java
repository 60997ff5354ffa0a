// Stand-in for WebRTC's CapturerObserver: where a capturer puts its frames.
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
