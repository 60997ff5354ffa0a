/*
 * Starts the session's video capturer at the requested size and frame rate on the first run. On
 * later runs it only adapts the video source's output format to those values. Nothing happens
 * while the session has no capturer.
 */
package app.call;

import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public final class CaptureStartTask implements Runnable {

    public final WebRtcSession owner;
    public final int width;
    public final int height;
    public final int frameRate;

    public CaptureStartTask(WebRtcSession owner, int width, int height, int frameRate) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public final void run() {
        VideoCapturer videoCapturer = owner.videoCapturer;
        if (videoCapturer != null) {
            // Setting capturing after startCapture is what makes the next run adapt the source
            // instead of starting capture again.
            if (!owner.capturing) {
                videoCapturer.startCapture(width, height, frameRate);
                owner.capturing = true;
            } else {
                VideoSource videoSource = owner.videoSource;
                if (videoSource != null) {
                    videoSource.adaptOutputFormat(width, height, frameRate);
                }
            }
        }
    }
}
