// Stand-in for WebRTC's MediaStream.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final String id;
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    public MediaStream(String id) {
        this.id = id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    /**
     * No removeTrack for audio tracks here, unlike the library's class.
     */
    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }
}
