// Stand-in for WebRTC's PeerConnectionFactory: makes the stand-in sources, tracks, streams and
// peer connections; its audio device module is kept.
package org.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
    public final JavaAudioDeviceModule audioDeviceModule;

    PeerConnectionFactory(JavaAudioDeviceModule audioDeviceModule) {
        this.audioDeviceModule = audioDeviceModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        JavaAudioDeviceModule audioDeviceModule;

        public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        /**
         * No PeerConnectionFactory.initialize call is needed first, unlike the library, which
         * throws without it.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(audioDeviceModule);
        }
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(configuration, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored here.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public MediaStream createLocalMediaStream(String id) {
        return new MediaStream(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        if (source.lastFrame != null) {
            track.deliver(source.lastFrame);
        }
        return track;
    }
}
