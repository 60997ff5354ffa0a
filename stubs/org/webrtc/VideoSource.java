// Stand-in for WebRTC's VideoSource: hands its capturer's frames to the tracks made from it; a
// track made later starts with the newest frame.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    public final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    public VideoFrame lastFrame;
    public int width, height, frameRate;
    public boolean disposed = false;

    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
            @Override
            public void onFrameCaptured(VideoFrame frame) {
                lastFrame = frame;
                for (VideoTrack track : tracks) {
                    track.deliver(frame);
                }
            }
        };
    }

    public void adaptOutputFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public void dispose() {
        disposed = true;
    }
}
