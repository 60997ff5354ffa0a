// Stand-in for WebRTC's VideoTrack: hands the frames of its source to its sinks; a sink added
// later gets the newest frame at once.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    public final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    public VideoFrame lastFrame;

    public VideoTrack(String id) {
        super(id, "video");
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        sinks.add(sink);
        if (lastFrame != null && enabled) {
            sink.onFrame(lastFrame);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public void deliver(VideoFrame frame) {
        lastFrame = frame;
        if (enabled) {
            for (VideoSink sink : sinks) {
                sink.onFrame(frame);
            }
        }
    }
}
