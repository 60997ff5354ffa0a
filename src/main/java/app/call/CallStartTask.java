package app.call;

import org.webrtc.MediaConstraints;

/**
 * Starts the local camera and microphone and offers them to the other side on a new offer peer;
 * the offer and its candidates reach the page through the session's messages.
 */
public final class CallStartTask implements Runnable {
    public final WebRtcSession owner;
    public final boolean front;

    public CallStartTask(WebRtcSession owner, boolean front) {
        this.owner = owner;
        this.front = front;
    }

    @Override
    public final void run() {
        WebRtcSession session = this.owner;
        if (!session.startCamera(front, true)) {
            return;
        }
        // the local tile mirrors a front camera from the start, as after a switch
        synchronized (session.localRenderer) {
            session.localRenderer.frontCamera = session.frontCamera;
        }
        // switching the camera is allowed from here on
        session.autoplay = false;
        session.createAudioTrack();
        session.offerPeer = session.new PeerSession("offer");
        session.createLocalStream();
        session.offerPeer.peerConnection.createOffer(session.offerPeer, new MediaConstraints());
    }
}
