// Stand-in for WebRTC's VideoCapturer.
package org.webrtc;

import android.content.Context;

/**
 * Declares no changeCaptureFormat method, unlike WebRTC's VideoCapturer.
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int frameRate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
