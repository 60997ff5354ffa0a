package app.call;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Hands the local camera's frames on to the preview's sinks; null targets detach them.
 */
public class ProxyVideoSink implements VideoSink {
    public VideoSink first = null;
    public VideoSink second = null;

    public synchronized void setTargets(VideoSink first, VideoSink second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (first != null) {
            first.onFrame(frame);
        }
        if (second != null) {
            second.onFrame(frame);
        }
    }
}
