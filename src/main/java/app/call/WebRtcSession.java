/*
 * Runs one WebRTC call on Android: it owns the peer connection factory, the ICE server list, the
 * local camera and microphone tracks and the renderers they feed. Each inner PeerSession wraps one
 * PeerConnection. It rewrites incoming SDP to reorder H264 and cap bitrates, holds remote ICE
 * candidates until a remote description exists, and sends offers, answers, candidates and ICE
 * states to the page's JavaScript through activity.runJavascript. factory, activity and iceServers
 * must be set before a PeerSession is built, and startCamera needs surfaceTextureHelper and
 * localRenderer. Remote track attachment and default capture start run as tasks on one shared
 * single-thread executor.
 */
package app.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import app.filter.gl.FilterHost;
import app.billing.CrashReporter;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class WebRtcSession {

    public boolean connecting = false;
    public boolean recording = false;
    public boolean audioReady = false;

    // WebRTC data
    public PeerConnectionFactory factory;
    /**
     * Built fresh by startCamera and passed to every later createPeerConnection call; it is still
     * null if a PeerSession is built before the camera starts.
     */
    public MediaConstraints mediaConstraints;
    /**
     * Read only when a PeerSession is constructed, so replacing it through setIceServers affects
     * only sessions created afterwards.
     */
    public LinkedList<PeerConnection.IceServer> iceServers = null;
    public MainActivity activity;

    // Status
    public CameraVideoCapturer videoCapturer = null;
    /**
     * Tells stopCapture whether the capturer is running, so stopCapture calls stopCapture on the
     * capturer at most once per start.
     */
    public boolean capturing = true;

    // Tracks
    public FilterHost localRenderer = null;
    public FilterHost remoteRenderer = null;
    public SurfaceTextureHelper surfaceTextureHelper = null;
    public MediaStream localStream = null;
    public VideoSource videoSource = null;
    public VideoTrack localVideoTrack = null;
    public AudioSource audioSource = null;
    public AudioTrack localAudioTrack = null;
    /**
     * Set only when createAudioTrack finds a stream that already exists; otherwise
     * createLocalStream adds the audio track later.
     */
    public boolean audioAdded = false;
    public VideoTrack remoteVideoTrack = null;
    public AudioTrack remoteAudioTrack = null;
    public boolean enabled = true;

    /**
     * createLocalStream attaches the local stream to this session only, and its ICE state changes
     * are not reported to the page.
     */
    public PeerSession offerPeer = null;
    public PeerSession answerPeer = null;
    public boolean frontCamera = true;
    public boolean autoplay = true;
    /**
     * A null value makes samplesForwarder drop each recorded batch.
     */
    public JavaAudioDeviceModule.SamplesReadyCallback samplesCallback = null;

    // Forwards recorded samples to samplesCallback while one is set.
    public JavaAudioDeviceModule.SamplesReadyCallback samplesForwarder = new JavaAudioDeviceModule.SamplesReadyCallback() {
        @Override
        public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
            // Reading the field once into a local keeps a concurrent reset to null between the
            // check and the call from causing a NullPointerException.
            JavaAudioDeviceModule.SamplesReadyCallback callback = WebRtcSession.this.samplesCallback;
            if (callback != null) {
                callback.onWebRtcAudioRecordSamplesReady(samples);
            }
        }
    };

    /**
     * With a single thread, queued tasks run one at a time in submission order; the field is
     * static, so every session shares the same queue.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static WebRtcSession instance = null;

    /**
     * Acts as both the SdpObserver and the PeerConnection.Observer for its own connection, so it
     * receives the results of its create and set calls and every connection event. A session
     * tagged "viewer" creates an answer by itself once a description has been set, and local
     * candidates go out under the event name "candidate_" followed by the tag.
     */
    public class PeerSession implements SdpObserver, PeerConnection.Observer {

        public final WebRtcSession session = WebRtcSession.this;
        public PeerConnection peerConnection;
        ArrayList<IceCandidate> localCandidates = new ArrayList<>();
        /**
         * Remote candidates that arrived before any remote description; onSetSuccess replays them
         * once one is set.
         */
        ArrayList<IceCandidate> remoteCandidates = new ArrayList<>();
        public Gson encoder = new GsonBuilder().create();

        public String tag;
        /**
         * Becomes true the first time signaling reaches STABLE and is not cleared afterwards; it
         * only feeds the debug text in addCandidate.
         */
        public boolean stable = false;
        /**
         * Keeps a viewer from answering twice and, once true, makes every later onSetSuccess apply
         * the video bitrate cap.
         */
        public boolean answerSent = false;
        public PeerSession(String tag) {
            this.tag = tag;
            // Uses the outer session's current iceServers and factory, so both must be ready
            // before construction.
            PeerConnection.RTCConfiguration cfg = new PeerConnection.RTCConfiguration(iceServers);
            // MAXBUNDLE carries all media on one transport, and REQUIRE puts RTCP on the same port
            // as RTP, so the far end must support both.
            cfg.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            cfg.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            peerConnection = factory.createPeerConnection(cfg, mediaConstraints, this);
        }

        /**
         * Returns false when the candidate is queued, otherwise the result of addIceCandidate.
         */
        public boolean addCandidate(IceCandidate candidate) {
            // kept until the remote description is set
            if (peerConnection.getRemoteDescription() == null) {
                remoteCandidates.add(candidate);
                return false;
            }
            boolean ret = peerConnection.addIceCandidate(candidate);
            String dbg =
                tag + ", addIceCandidate() ret: " + ret + ", " +
                "isStable: " + stable + ", " +
                "candidate: " + candidate;
            return ret;
        }

        /**
         * Moves the H264 payload type to the front of the video format list, adds bitrate limits
         * for VP8, VP9, H264 and opus, and then sets the result as the remote description with
         * this session as observer, so onSetSuccess or onSetFailure follows.
         */
        public void setRemoteSdp(SessionDescription sdp) {
            String description = sdp.description;

            String h264Pt = null;
            int videoLineIndex = -1;
            // Lines must be separated by CRLF; with bare LF the whole SDP is one line, and neither
            // an m=video line nor an rtpmap can match.
            String[] lines = description.split("\r\n");
            int i = 0;
            // Matches lines like "a=rtpmap:102 H264/90000", where group 1 captures the payload
            // type "102".
            Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + "H264" + "(/\\d+)+[\r]?$");
            // The scan ends as soon as both an m=video line and an H264 rtpmap have been seen;
            // until then, later matches of either kind overwrite earlier ones.
            while (i < lines.length && (videoLineIndex == -1 || h264Pt == null)) {
                String line = lines[i];
                if (line.startsWith("m=video ")) {
                    videoLineIndex = i;
                } else {
                    Matcher m = codecPattern.matcher(line);
                    if (m.matches()) {
                        h264Pt = m.group(1);
                    }
                }
                i++;
            }

            // Example: with H264 on payload 102, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102" becomes
            // "m=video 9 UDP/TLS/RTP/SAVPF 102 96 97"; the first three tokens are copied, 102 is
            // put first, and the rest follow in order without it.
            if (videoLineIndex != -1 && h264Pt != null) {
                String videoMLine = lines[videoLineIndex];
                // m=video <port> <protocol> <formatlist>
                String[] mVideoTokens = lines[videoLineIndex].split(" ");
                // A line with no format tokens after the protocol is left as it is.
                if (mVideoTokens.length > 3) {
                    // Moves the H264 payload type to the front of the format list
                    StringBuilder videoMLineBuilder = new StringBuilder();
                    videoMLineBuilder.append(mVideoTokens[0]);
                    videoMLineBuilder.append(" ");
                    videoMLineBuilder.append(mVideoTokens[1]);
                    videoMLineBuilder.append(" ");
                    videoMLineBuilder.append(mVideoTokens[2]);

                    videoMLineBuilder.append(" ");
                    videoMLineBuilder.append(h264Pt);
                    for (int j = 3; j < mVideoTokens.length; j++) {
                        if (mVideoTokens[j].equals(h264Pt) == false) {
                            videoMLineBuilder.append(" ");
                            videoMLineBuilder.append(mVideoTokens[j]);
                        }
                    }

                    lines[videoLineIndex] = videoMLineBuilder.toString();
                    videoMLine = lines[videoLineIndex];
                }

                // split dropped the trailing empty string, so rejoining gives every line, the last
                // one included, exactly one CRLF.
                StringBuilder sb = new StringBuilder();
                for (String line : lines) {
                    sb.append(line).append("\r\n");
                }
                description = sb.toString();
            }

            // VP8
            description = preferCodec("VP8", true, description, 600);
            // VP9
            description = preferCodec("VP9", true, description, 600);
            // H264
            description = preferCodec("H264", true, description, 600);
            // OPUS
            description = preferCodec("opus", false, description, 50);

            // Keeps the original type (offer or answer) and replaces only the text.
            SessionDescription newSdp = new SessionDescription(sdp.type, description);
            peerConnection.setRemoteDescription(PeerSession.this, newSdp);
        }

        /**
         * Adds a bitrate limit for the first payload type whose rtpmap names codec, matched
         * case-sensitively as in "opus/48000/2"; it reorders nothing. For video it writes
         * x-google-max-bitrate=maxBitrate, and for audio it writes maxaveragebitrate in bits per
         * second, so 50 becomes 50000. If the codec has no rtpmap line, the SDP comes back
         * unchanged.
         */
        public final String preferCodec(String codec, boolean useVideo, String sdp, int maxBitrate) {
            String[] lines = sdp.split("\r\n");
            int mLineIndex = -1;
            String mLine = null;
            Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
            for (int i = 0; i < lines.length; i++) {
                Matcher m = codecPattern.matcher(lines[i]);
                if (m.matches()) {
                    mLine = m.group(1);
                    mLineIndex = i;
                    break;
                }
            }
            // Also covers input without any rtpmap lines, which returns the original string, not a
            // rebuilt one.
            if (mLine == null) {
                return sdp;
            }

            String codecLine = lines[mLineIndex];

            boolean fmtpSet = false;
            // Requires a word-only parameter name right after the payload type: "a=fmtp:111
            // minptime=10;useinbandfec=1" matches, but a line whose first name has a hyphen, like
            // "a=fmtp:102 level-asymmetry-allowed=1;...", does not, so a separate fmtp line is
            // added instead.
            Pattern fmtpPattern = Pattern.compile("^a=fmtp:" + mLine + " \\w+=\\d+.*[\r]?$");
            Matcher m = null;
            for (int i = 0; i < lines.length; i++) {
                m = fmtpPattern.matcher(lines[i]);
                if (m.matches() == false)
                    continue;

                String currentLine = lines[i];
                if (useVideo) {
                    // Only the first matching fmtp line is extended; for example, "a=fmtp:111
                    // minptime=10;useinbandfec=1" gains "; maxaveragebitrate=50000" for opus at
                    // 50.
                    lines[i] += "; x-google-max-bitrate=" + maxBitrate;
                } else {
                    lines[i] += "; maxaveragebitrate=" + (maxBitrate * 1000);
                }

                fmtpSet = true;
                break;
            }

            // Rebuilds the SDP with CRLF endings, inserting a new fmtp line right after the rtpmap
            // when no existing fmtp line was extended, for example "a=fmtp:96
            // x-google-max-bitrate=600" for VP8.
            StringBuilder newSdpBuilder = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                newSdpBuilder.append(lines[i]).append("\r\n");

                // Append new line after main payload(a=rtpmap:...) line
                if (fmtpSet == false && i == mLineIndex) {
                    String answerLine =
                            useVideo ? "a=fmtp:" + mLine + " x-google-max-bitrate=" + maxBitrate :
                                    "a=fmtp:" + mLine + " maxaveragebitrate=" + (maxBitrate * 1000);
                    newSdpBuilder.append(answerLine).append("\r\n");
                }
            }
            return newSdpBuilder.toString();
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            String dbg = tag + ", onSignalingChange() " + signalingState;
            // Other states never set stable back to false.
            if (signalingState == PeerConnection.SignalingState.STABLE) {
                stable = true;
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            String dbg = tag + ", " + "onIceConnectionChange(), " + iceConnectionState;
            // Only sessions other than offerPeer report ICE states to the page.
            if (this == offerPeer) {
                return;
            }
            // Each state listed maps to its lowercase name; a state not listed leaves evt null,
            // and nothing is sent.
            String evt = null;
            if(iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                evt = "failed";
            } else if(iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                evt = "disconnected";
            } else if(iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                evt = "connected";
            } else if(iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
                evt = "closed";
            } else if(iceConnectionState == PeerConnection.IceConnectionState.NEW) {
                evt = "new";
            } else if(iceConnectionState == PeerConnection.IceConnectionState.CHECKING) {
                evt = "checking";
            } else if(iceConnectionState == PeerConnection.IceConnectionState.COMPLETED) {
                evt = "completed";
            }
            if (evt != null) {
                // The name is placed inside single quotes as a string argument of a page script
                // call.
                activity.runJavascript("AndroidHandler.nativeRTC_onIceConnectionChange('" + evt + "')");
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            String dbg = tag + ", onIceGatheringChange(), " + iceGatheringState;
            if(iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
            }
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            String sdpMid = iceCandidate.sdpMid;
            // This local shadows the tag field, so the event name becomes, for example,
            // "candidate_viewer".
            String tag = "candidate_" + PeerSession.this.tag;

            // Gson writes the candidate's fields as a JSON object, which the page receives as the
            // message data.
            sendMessage(tag, encoder.toJson(iceCandidate));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            int videos = mediaStream.videoTracks.size();
            int audios = mediaStream.audioTracks.size();

            // Attaching the remote tracks runs on the shared executor, off the thread that
            // delivers this callback and after any task queued before it.
            executor.execute(new TrackAttachTask(this, mediaStream));
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {

        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

        }

        /**
         * Called after every successful setLocalDescription or setRemoteDescription, so the three
         * steps below can run several times per session.
         */
        @Override
        public void onSetSuccess() {
            // the video sent is capped once the other side's description is known
            if (     this.answerSent == true ||
                    peerConnection.getRemoteDescription() != null) {
                // Only senders that have a track of kind "video" are changed; audio senders and
                // senders without a track are skipped.
                List<RtpSender> senders = peerConnection.getSenders();
                for (RtpSender sender : senders) {
                    MediaStreamTrack track = sender.track();
                    if (track == null) {
                        continue;
                    }
                    String trackKind = track.kind();
                    if (trackKind == null || trackKind.equals("video") == false) {
                        continue;
                    }

                    RtpParameters params = sender.getParameters();
                    // When a sender has no encodings, nothing is set for it.
                    if (params != null && params.encodings != null && params.encodings.size() != 0) {
                        for (RtpParameters.Encoding encoding : params.encodings) {
                            encoding.maxBitrateBps = null;
                            // Caps each encoding at 550000 bits per second, that is 550 kbps.
                            encoding.maxBitrateBps = 550000;
                        }
                        // The new limits take effect only once the changed parameters object is
                        // passed back to the sender.
                        sender.setParameters(params);
                    }
                }
            }

            if (peerConnection.getRemoteDescription() != null && !remoteCandidates.isEmpty()) {
                // Iterates over a copy and clears the queue first, so any candidate addCandidate
                // queues again does not change the list being walked.
                ArrayList<IceCandidate> early = new ArrayList<>(remoteCandidates);
                remoteCandidates.clear();
                for (IceCandidate candidate : early) {
                    addCandidate(candidate);
                }
            }

            // Setting answerSent before createAnswer keeps the later onSetSuccess for the answer's
            // own local description from starting a second answer.
            if (PeerSession.this.tag.equals("viewer") && !this.answerSent) {
                this.answerSent = true;
                MediaConstraints cons = new MediaConstraints();
                // Asks to receive both video and audio in the answer.
                cons.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                cons.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                peerConnection.createAnswer(this, cons);
            }
        }

        /**
         * Sets the created description locally with this session as observer, so onSetSuccess runs
         * again, and sends it to the page as "offer" or "answer"; other description types are set
         * but not sent.
         */
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            String dbg = this.tag + ", onCreateSuccess() " + sessionDescription.type;
            // The message below goes out right away, without waiting for this set to succeed.
            peerConnection.setLocalDescription(PeerSession.this, sessionDescription);
            SessionDescription.Type isOffer = sessionDescription.type;
            if(isOffer == SessionDescription.Type.OFFER) {
                sendMessage("offer",encoder.toJson(sessionDescription));
            } else if(isOffer == SessionDescription.Type.ANSWER) {
                sendMessage("answer",encoder.toJson(sessionDescription));
            }
        }

        @Override
        public void onCreateFailure(String error) {

        }

        @Override
        public void onSetFailure(String error) {

        }
    }

    /**
     * Builds two TURN entries: one of the first two hosts, chosen at random, followed by the
     * remaining host.
     */
    public WebRtcSession() {
        iceServers = new LinkedList<>();
        // Math.random() is below 1, so rnd is 0 or 1, each with about even chance.
        int rnd = (int)(Math.random() * 2);
        if (rnd >= 1) {
            iceServers.add(new PeerConnection.IceServer(
                    "turn:turn0001.relay.example:3478", "TURN_USERNAME", "TURN_PASSWORD"));
        } else {
            iceServers.add(new PeerConnection.IceServer(
                    "turn:turn0003.relay.example:3478", "TURN_USERNAME", "TURN_PASSWORD"));
        }
        // This entry is added in both cases and always comes second.
        iceServers.add(new PeerConnection.IceServer(
                "turn:turn0002.relay.example:3478", "TURN_USERNAME", "TURN_PASSWORD"));
    }

    /**
     * Returns false when no activity is attached, since the permission check needs a context.
     */
    public final boolean hasCameraPermission() {
        if (activity == null)
            return false;

        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Makes a capturer from the first camera facing the requested way, and if none works, from the
     * first camera that works at all. It returns false when the device list cannot be read or is
     * empty, or when no capturer can be made.
     */
    public final boolean selectCamera(CameraEnumerator enumerator, boolean front) {
        String[] names = null;

        try {
            names = enumerator.getDeviceNames();
        } catch (Throwable ex) {
            ex.printStackTrace();
            CrashReporter.recordException(ex);
            return false;
        }

        // A null and an empty list are both treated as no cameras.
        if (names == null)
            return false;
        if (names.length == 0)
            return false;

        for (String name : names) {
            try {
                // An exception from isFrontFacing or createCapturer is caught below, and the loop
                // moves on to the next name.
                if (front != enumerator.isFrontFacing(name))
                    continue;

                CameraVideoCapturer vc = enumerator.createCapturer(name, null);
                if (vc == null)
                    continue;

                CrashReporter.setStringKey("select camera",
                        "name: " + name + ", front: " + front);
                // The old capturer is disposed only after the new one exists, so a failed attempt
                // keeps the current one.
                if (videoCapturer != null) {
                    videoCapturer.dispose();
                }

                videoCapturer = vc;
                frontCamera = front;

                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // Fallback pass that ignores facing; frontCamera is then set from the chosen device, so
        // asking for the front camera on a phone with only back cameras leaves it false.
        for (String name : names) {
            try {
                CameraVideoCapturer vc = enumerator.createCapturer(name, null);
                if (vc == null)
                    continue;

                if (videoCapturer != null) {
                    videoCapturer.dispose();
                }
                videoCapturer = vc;
                // If isFrontFacing throws here, the new capturer is already stored, but the method
                // goes on to try the next name.
                frontCamera = enumerator.isFrontFacing(name);

                CrashReporter.setStringKey("select camera",
                        "other name: " + name + ", front: " + frontCamera);

                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Creates the microphone source and track with empty constraints and always returns true.
     */
    public final boolean createAudioTrack() {
        MediaConstraints audioConstraints = new MediaConstraints();
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);

        // Without a stream yet, the track stays unattached until createLocalStream adds it.
        if (localStream != null) {
            localStream.addTrack(localAudioTrack);
            audioAdded = true;
        }

        return true;
    }

    /**
     * Puts whichever local tracks already exist into a new stream; tracks created later are added
     * by createAudioTrack or startCamera. It always returns true.
     */
    public final boolean createLocalStream() {
        localStream = factory.createLocalMediaStream("ARDAMS");
        if (localVideoTrack != null) {
            localStream.addTrack(localVideoTrack);
        }
        if (localAudioTrack != null) {
            localStream.addTrack(localAudioTrack);
        }
        // Only offerPeer gets the stream; answerPeer is not changed here.
        if (offerPeer != null) {
            offerPeer.peerConnection.addStream(localStream);
        }
        return true;
    }

    /**
     * Picks a capturer, creates the video source and track, starts capture if asked, and connects
     * the track to the local renderer and the activity's preview sink. It returns false without an
     * activity or when no camera can be opened.
     */
    public final boolean startCamera(boolean front, boolean capturing) {
        if (activity == null)
            return false;

        // Camera2 is tried first only when every camera reports FULL hardware support.
        boolean camera2Capable = true;

        try {
            // Any camera below FULL, including LEVEL_3, since the test is for equality, turns
            // Camera2 off as the first choice; a phone with one FULL and one LIMITED camera tries
            // Camera1 first.
            CameraManager mgr = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            for (String camId : mgr.getCameraIdList()) {
                // get returns an Integer; a missing value fails when unboxed, and the catch below
                // then falls back to Camera1 first.
                int hwLevel = mgr.getCameraCharacteristics(camId)
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (hwLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    camera2Capable = false;
                    break;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            camera2Capable = false;
        }

        if (camera2Capable) {
            // On the Camera2 path the permission check comes before any attempt, and a failed
            // check returns false without trying Camera1.
            if (hasCameraPermission() == false) {
                return false;
            }

            if (selectCamera(new Camera2Enumerator(activity), front)) {
                // keep on
            } else if (selectCamera(new Camera1Enumerator(false), front)) {
                // keep on
            } else {
                return false;
            }
        } else {
            // On this path Camera1 is tried without a permission check; the check applies only
            // before the Camera2 fallback.
            if (selectCamera(new Camera1Enumerator(false), front)) {
                // keep on
            } else if (hasCameraPermission() == false) {
                return false;
            } else if (selectCamera(new Camera2Enumerator(activity), front)) {
                // keep on
            } else {
                return false;
            }
        }

        // create video
        mediaConstraints = new MediaConstraints();
        // Prefers the application-wide context and falls back to the activity's application
        // context when it is not yet available.
        Context ctx = MyApplication.getAppContext();
        if (ctx == null)
            ctx = activity.getApplicationContext();

        // Passes the capturer's screencast flag so the source is set up for camera frames or
        // screen frames to match.
        videoSource = factory.createVideoSource(videoCapturer.isScreencast());
        // initialize must come before startCapture; surfaceTextureHelper must already be created,
        // because the capturer delivers frames through it.
        videoCapturer.initialize(this.surfaceTextureHelper, ctx,
                videoSource.getCapturerObserver());
        if (capturing) {
            // Asks for 640x480 at 30 fps, the same values that startDefaultCapture queues.
            videoCapturer.startCapture(640, 480, 30);
        }
        // Recorded even when capture was not started, so stopCapture does nothing for a capturer
        // that never ran.
        this.capturing = capturing;
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        // localRenderer must be set; the synchronized block below would also throw on null.
        localVideoTrack.addSink(localRenderer);
        // the preview follows each new camera
        localVideoTrack.addSink(activity.localVideoSink);

        // Holds the same lock as setTracksEnabled, so the enable here cannot interleave with a
        // disable there.
        synchronized (this) {
            if (localVideoTrack != null) {
                localVideoTrack.setEnabled(true);
            }
        }
        if (localStream != null) {
            localStream.addTrack(localVideoTrack);
        }
        synchronized (localRenderer) {
            // Waits until the local renderer releases its lock.
        }

        return true;
    }

    /**
     * Undoes startCamera: it stops capture, detaches the track from the stream and from the local
     * renderer, and then disposes track, source and capturer in that order, nulling each.
     */
    public final void releaseVideo() {
        stopCapture();
        if (localVideoTrack != null) {
            if (localStream != null) {
                try {
                    localStream.removeTrack(localVideoTrack);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            try {
                localVideoTrack.removeSink(localRenderer);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // Disposal still runs when either detach step above has thrown.
            localVideoTrack.dispose();
            localVideoTrack = null;
        }
        // The source is disposed after the track that uses it, and the capturer last.
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }

    }

    /**
     * Ends the call on the remote side: it stops remote frames reaching the renderer, drops the
     * frame it holds, and closes both peer connections. Local camera resources are freed
     * separately by releaseVideo.
     */
    public final void close() {
        // Runs first so no new remote frame arrives while the held frame is released.
        detachRemoteSink();
        if (remoteRenderer != null) {
            // Releases the held frame and clears frameReady while holding the renderer's monitor.
            synchronized (remoteRenderer) {
                if (remoteRenderer.frame != null) {
                    remoteRenderer.frame.release();
                    remoteRenderer.frame = null;
                }
                remoteRenderer.frameReady = false;
            }
        }
        // Each connection is closed, then its reference is cleared, so a second close call skips
        // it.
        if (offerPeer != null) {
            offerPeer.peerConnection.close();
            offerPeer = null;
        }
        if (answerPeer != null) {
            answerPeer.peerConnection.close();
            answerPeer = null;
        }
    }

    /**
     * Example: "a,b,,c" splits into the groups "a,b" and "c" and yields two servers, a or b chosen
     * at random followed by c. The result replaces the whole list, the constructor's entries
     * included.
     */
    public void setIceServers(String data){
        LinkedList<PeerConnection.IceServer> servers = new LinkedList<>();

        // Groups are separated by ",," and servers within a group by ","; one server per group is picked at random.
        String[] serverGroups = data.split(",,");

        for (String group : serverGroups) {
            // Each entry is used as the server URL as written, with no trimming of spaces.
            String[] urls = group.split(",");
            // Math.random() is below 1, so the index always falls between 0 and urls.length minus
            // 1.
            int rand = (int)(Math.random() * urls.length);
            servers.add(new PeerConnection.IceServer(urls[rand], "TURN_USERNAME", "TURN_PASSWORD"));
        }

        // The list is swapped in one assignment, so a reader never sees it partly filled.
        this.iceServers = servers;
    }

    /**
     * Stores each camera's hardware level in the crash reporter under "Camera" followed by its id;
     * any failure, including a missing activity, is caught and printed.
     */
    public final void logCameraInfo() {
        Activity act = this.activity;

        try {
            CameraManager mgr = (CameraManager) act.getSystemService(Context.CAMERA_SERVICE);
            String[] camIds = mgr.getCameraIdList();
            for (String camId : camIds) {
                int hwLevel = mgr.getCameraCharacteristics(camId)
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                String hwLevelStr;
                switch (hwLevel) {
                    case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                        hwLevelStr = "FULL";
                        break;

                    case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                        hwLevelStr = "LEGACY";
                        break;

                    case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                        hwLevelStr = "LIMITED";
                        break;

                    case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                        hwLevelStr = "3";
                        break;

                    // Levels not named above, such as EXTERNAL, are stored with their number, for
                    // example "UNKNOWN(4)".
                    default:
                        hwLevelStr = "UNKNOWN(" + hwLevel + ")";
                        break;
                }
                // A later call overwrites the value stored under the same key.
                CrashReporter.setStringKey("Camera" + camId, hwLevelStr);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one signaling message by calling the page's nativeRTC_sendMessage, for example
     * nativeRTC_sendMessage('offer', '{...}').
     */
    public void sendMessage(String eventName, String data) {
        // Both arguments go inside single quotes, with no escaping; Locale.US keeps the formatting
        // the same whatever the device's language.
        String script = String.format(Locale.US, "AndroidHandler.nativeRTC_sendMessage('%s', '%s')",
                eventName,
                data
        );
        activity.runJavascript(script);
    }

    /**
     * Shares the session lock with detachRemoteSink, so the track cannot be cleared between the
     * null check and setEnabled.
     */
    public final synchronized void setRemoteTrackEnabled(boolean enabled) {
        if (remoteVideoTrack != null) {
            try {
                remoteVideoTrack.setEnabled(enabled);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns the local video track and the remote video track on or off together under the session
     * lock.
     */
    public final void setTracksEnabled(boolean enabled) {
        synchronized (this) {
            // Java monitors are reentrant, so locking this again, and again inside
            // setRemoteTrackEnabled, does not block.
            synchronized (this) {
                if (localVideoTrack != null) {
                    localVideoTrack.setEnabled(enabled);
                }
            }

            // Remote audio is not affected; only the remote video track is switched.
            setRemoteTrackEnabled(enabled);
        }
    }

    /**
     * Does nothing without a capturer or when capture is not running.
     */
    public final void stopCapture() {
        if (videoCapturer != null) {
            if (capturing) {
                try {
                    videoCapturer.stopCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when stopCapture threw, so a later call does not try again.
                capturing = false;
            }
        }
    }

    /**
     * Queues the start on the shared executor at 640x480 and 30 fps, so it runs after any earlier
     * queued task, such as a remote track attachment.
     */
    public void startDefaultCapture() {
        executor.execute(new CaptureStartTask(this, 640, 480, 30));
    }

    /**
     * Disconnects the remote video from the remote renderer and drops both remote track references
     * under the session lock.
     */
    public final synchronized void detachRemoteSink() {
        // The audio reference is dropped without any other change to the track.
        this.remoteAudioTrack = null;
        if (this.remoteVideoTrack != null) {
            this.remoteVideoTrack.removeSink(this.remoteRenderer);
            this.remoteVideoTrack = null;
        }
    }
}
