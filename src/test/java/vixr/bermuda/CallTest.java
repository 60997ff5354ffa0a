/*
 * Tests of a WebRTC call driven through the bridge. callStarted starts the page, gives the GL
 * renderer a 320x480 surface, lays out tile 1 (local) and tile 2 (remote), starts the call and
 * waits for the offer script. The tests read the messages the app sends to the page, and feed it
 * remote offers, answers and candidates. They then inspect the session's peers, tracks and camera,
 * after drained has let its executor work finish.
 */
package vixr.bermuda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.CameraCapturer;
import org.webrtc.RtpSender;

import java.util.Arrays;
import java.util.Collections;

import app.call.WebRtcSession;
import app.filter.gl.FilterHost;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest extends AppTestBase {
    /**
     * The \r\n are written as text escapes, so the SDP can sit inside a JSON string, where parsing
     * turns them into CR LF. Audio uses payload 111 (opus) and video uses 96 (VP8).
     */
    static final String REMOTE_SDP = "v=0\\r\\no=- 7 2 IN IP4 127.0.0.1\\r\\ns=-\\r\\nt=0 0\\r\\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\na=rtpmap:111 opus/48000/2\\r\\nm=video 9 UDP/TLS/RTP/SAVPF 96\\r\\na=rtpmap:96 VP8/90000\\r\\n";
    /**
     * a=recvonly is inserted before m=video, closing the audio section, and appended at the end
     * for the video section.
     */
    static final String REMOTE_ANSWER = REMOTE_SDP.replace("\\r\\nm=video", "\\r\\na=recvonly\\r\\nm=video") + "a=recvonly\\r\\n";
    WebRtcSession session;

    @Before
    public void noRemoteConfig() {
        // Clearing both caches keeps a remote config left by an earlier test from reaching the
        // call.
        FirebaseRemoteConfig.getInstance().fetchedConfigsCache.container = null;
        FirebaseRemoteConfig.getInstance().activatedConfigsCache.container = null;
        // With the camera granted, capture can start without a permission question.
        grant(Manifest.permission.CAMERA);
    }

    // the page lays out a local and a remote tile and starts the call
    void callStarted() throws Exception {
        pageStarted();
        session = activity.webRtcManager;
        // Called by hand, as the surface callbacks would be, so that frames can be drawn later.
        activity.glRenderer.onSurfaceCreated(null, null);
        activity.glRenderer.onSurfaceChanged(null, 320, 480);
        bridge.createTile(1, 0, 0, 50, 50, "SCALE_ASPECT_FILL", false);
        bridge.createTile(2, 0, 50, 100, 50, "SCALE_ASPECT_FILL", false);
        bridge.startCall(1, true);
        // The call starts asynchronously; this waits until the offer has been sent to the page.
        script("AndroidHandler.nativeRTC_sendMessage('offer'");
        idle();
    }

    // the JSON that a nativeRTC_sendMessage script hands the page
    static JSONObject message(String script) throws Exception {
        // For "AndroidHandler.nativeRTC_sendMessage('offer', '{...}')" the text between "', '" and
        // the last "')" is the JSON.
        return new JSONObject(script.substring(script.indexOf("', '") + 4, script.lastIndexOf("')")));
    }

    void drained() throws Exception {
        // Blocks until an empty task on the session's executor has run, then runs the main looper
        // for whatever that work posted back.
        WebRtcSession.executor.submit(() -> { }).get();
        idle();
    }

    @Test
    public void startingOffersAudioAndVideoWithCandidates() throws Exception {
        callStarted();
        JSONObject offer = message(script("AndroidHandler.nativeRTC_sendMessage('offer'"));
        assertEquals("OFFER", offer.getString("type"));
        assertTrue(offer.getString("description").contains("m=audio"));
        assertTrue(offer.getString("description").contains("m=video"));
        // Exactly two candidate messages are expected for the offer.
        assertEquals(2, scripts.stream().filter(s -> s.startsWith("AndroidHandler.nativeRTC_sendMessage('candidate_offer'")).count());
        activity.glRenderer.onDrawFrame(null);
        // After a draw, the local tile takes the camera's frame width of 640.
        assertEquals(640, bridge.tile(1).videoWidth);
    }

    @Test
    public void aRemoteOfferIsAnsweredAndItsVideoShown() throws Exception {
        callStarted();
        // The candidate arrives before the offer it belongs to.
        bridge.addIceCandidate("viewer", "{\"sdpMid\":\"video\",\"sdpMLineIndex\":1,\"sdp\":\"candidate:8 1 udp 1 127.0.0.1 8 typ host\"}");
        bridge.setRemoteOffer(2, "{\"type\":\"OFFER\",\"description\":\"" + REMOTE_SDP + "\"}");
        JSONObject answer = message(script("AndroidHandler.nativeRTC_sendMessage('answer'"));
        assertTrue(answer.getString("description").contains("m=video"));
        script("AndroidHandler.nativeRTC_onIceConnectionChange('connected')");
        drained();
        // After drained, the connected state has still been reported only once.
        assertEquals(1, scripts.stream().filter(s -> s.equals("AndroidHandler.nativeRTC_onIceConnectionChange('connected')")).count());
        assertEquals("candidate:8 1 udp 1 127.0.0.1 8 typ host", session.answerPeer.peerConnection.remoteCandidates.get(0).sdp);
        // the offer is applied with its video capped
        assertTrue(session.answerPeer.peerConnection.getRemoteDescription().description.contains("a=fmtp:96 x-google-max-bitrate=600"));
        FilterHost remote = bridge.tile(2);
        activity.glRenderer.onDrawFrame(null);
        assertTrue(remote.ready);

        bridge.setMuted(true);
        drained();
        // Muting disables the remote audio track.
        assertFalse(session.remoteAudioTrack.enabled);
    }

    @Test
    public void aCandidateBeforeTheAnswerIsAppliedAfterItAndTheVideoIsCapped() throws Exception {
        callStarted();
        bridge.addIceCandidate("offer", "{\"sdpMid\":\"audio\",\"sdpMLineIndex\":0,\"sdp\":\"candidate:9 1 udp 1 127.0.0.1 9 typ host\"}");
        drained();
        // Before the remote answer, the candidate is held back rather than added.
        assertTrue(session.offerPeer.peerConnection.remoteCandidates.isEmpty());
        bridge.setRemoteAnswer("{\"type\":\"ANSWER\",\"description\":\"" + REMOTE_ANSWER + "\"}");
        drained();
        assertEquals("candidate:9 1 udp 1 127.0.0.1 9 typ host", session.offerPeer.peerConnection.remoteCandidates.get(0).sdp);
        for (RtpSender sender : session.offerPeer.peerConnection.senders) {
            if (sender.track().kind().equals("video")) {
                // After the answer, each video sender's first encoding is capped at 550000 bps.
                assertEquals(550000, (int) sender.getParameters().encodings.get(0).maxBitrateBps);
            }
        }
    }

    @Test
    public void theCameraIsSwitchedExposedAndReleased() throws Exception {
        callStarted();
        // The call starts with the front camera.
        assertTrue(bridge.tile(1).frontCamera);
        bridge.createTile(3, 50, 0, 50, 50, "SCALE_ASPECT_FILL", false);
        // The local preview moves to tile 3, which then draws the camera's 640-wide frames.
        bridge.setLocalPreview(3);
        bridge.switchCamera(false);
        bridge.setExposure(2);
        drained();
        // Switching updates both the session and the front-camera flag of the original local tile.
        assertFalse(session.frontCamera);
        assertFalse(bridge.tile(1).frontCamera);
        activity.glRenderer.onDrawFrame(null);
        assertEquals(640, bridge.tile(3).videoWidth);
        CameraCapturer camera = (CameraCapturer) session.videoCapturer;
        assertEquals(2, camera.exposureCompensation);

        // Hanging up drops the local video track and the offer peer, and disposes the camera.
        bridge.hangUp();
        drained();
        assertNull(session.localVideoTrack);
        assertNull(session.offerPeer);
        assertTrue(camera.disposed);
    }

    @Test
    public void aWiredHeadsetTakesTheAudioAndVolumeZeroMutes() throws Exception {
        callStarted();
        Context context = RuntimeEnvironment.getApplication();
        // A state of 1 means a headset was plugged in; the speakerphone must then be off.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(1, activity.audioRouter.headsetReceiver.audioRoute);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());

        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        // Notifying the system settings URI makes the app re-read the volume; a volume of 0 turns
        // into a mute.
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals("AndroidHandler.OnMuteChange(true)", scripts.stream().filter(s -> s.startsWith("AndroidHandler.OnMuteChange")).reduce((a, b) -> b).get());
        drained();
        assertFalse(session.enabled);
    }

    @Test
    public void turnServersComeFromRemoteConfigOnePerGroup() throws Exception {
        // An empty entry separates groups: a1 and a2 form one group and b1 another, and one server
        // is picked from each, so there are 2 servers and the first is a1 or a2.
        FirebaseRemoteConfig.getInstance().fetchedConfigsCache.container = new ConfigContainer(Collections.singletonMap("turnserver", "turn:a1,turn:a2,,turn:b1"), 1);
        callStarted();
        assertEquals(2, session.iceServers.size());
        assertTrue(Arrays.asList("turn:a1", "turn:a2").contains(session.iceServers.get(0).uri));
        assertEquals("turn:b1", session.iceServers.get(1).uri);
        // The same list reaches the offer peer's configuration.
        assertEquals(session.iceServers, session.offerPeer.peerConnection.configuration.iceServers);
    }
}
