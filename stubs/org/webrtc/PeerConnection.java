// Stand-in for WebRTC's PeerConnection (Plan B): no network is reached. Offers and answers are SDP
// built from the local streams' tracks, one m= line each; once the local description is set each
// m= line gives a host candidate; a remote description with media gives a remote stream; both
// descriptions set make the connection CONNECTED. Observers are called back on the caller's
// thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel channel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] streams);
    }

    public final RTCConfiguration configuration;
    public final Observer observer;
    public final List<MediaStream> localStreams = new ArrayList<>();
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    public final List<RtpSender> senders = new ArrayList<>();
    public SessionDescription localDescription;
    public SessionDescription remoteDescription;
    public boolean closed = false;
    public IceConnectionState iceConnectionState = IceConnectionState.NEW;

    public PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        return true;
    }

    /**
     * A new sender is built for each local track on every call, so parameters set on an earlier
     * sender are gone on the next call; the library keeps a sender's parameters.
     */
    public List<RtpSender> getSenders() {
        senders.clear();
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                senders.add(new RtpSender(track));
            }
            for (VideoTrack track : stream.videoTracks) {
                senders.add(new RtpSender(track));
            }
        }
        return senders;
    }

    // an m= line for each local track, or for each remote one in an answer
    String sdp(boolean answer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        List<String> kinds = new ArrayList<>();
        if (answer) {
            for (String line : remoteDescription.description.split("\r\n")) {
                if (line.startsWith("m=")) {
                    kinds.add(line.substring(2, line.indexOf(' ')));
                }
            }
        } else {
            for (MediaStream stream : localStreams) {
                for (AudioTrack track : stream.audioTracks) {
                    kinds.add("audio");
                }
                for (VideoTrack track : stream.videoTracks) {
                    kinds.add("video");
                }
            }
        }
        for (String kind : kinds) {
            sdp.append(kind.equals("audio") ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n"
                    : "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 VP8/90000\r\n");
            if (answer && localStreams.isEmpty()) {
                sdp.append("a=recvonly\r\n");
            }
        }
        return sdp.toString();
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(false)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(true)));
    }

    /**
     * No network is reached: for each m= line a host candidate is made up at once, on the caller's
     * thread. An offer with one audio and one video track gives mid audio, index 0, port 50000,
     * then mid video, index 1, port 50001.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                String mid = line.substring(2, line.indexOf(' '));
                observer.onIceCandidate(new IceCandidate(mid, index, "candidate:" + (index + 1) + " 1 udp 2122260223 127.0.0.1 " + (50000 + index) + " typ host"));
                index++;
            }
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectWhenDescribed();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        // the other side sends a track for each m= section that is not receive-only
        MediaStream stream = new MediaStream("remote");
        for (String section : sdp.description.split("\r\nm=")) {
            if (section.contains("a=recvonly") || section.contains("a=inactive")) {
                continue;
            }
            if (section.startsWith("audio")) {
                stream.addTrack(new AudioTrack("remote-audio"));
            } else if (section.startsWith("video")) {
                VideoTrack track = new VideoTrack("remote-video");
                // Each remote video track starts with a black 640x480 frame already delivered,
                // which the library never does.
                VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(640, 480), 0, System.nanoTime());
                track.deliver(frame);
                stream.addTrack(track);
            }
        }
        if (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty()) {
            observer.onAddStream(stream);
        }
        connectWhenDescribed();
    }

    // reported when it changes
    void connectWhenDescribed() {
        if (localDescription != null && remoteDescription != null && iceConnectionState != IceConnectionState.CONNECTED) {
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onSignalingChange(SignalingState.STABLE);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    // accepted once the remote description is there
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || closed) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    /**
     * Only sets a flag; no observer is told, unlike the library, whose close reports the CLOSED
     * states.
     */
    public void close() {
        closed = true;
    }
}
