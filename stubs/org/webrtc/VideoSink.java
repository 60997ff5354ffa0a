// Stand-in for WebRTC's VideoSink: what takes the frames of a video track.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
