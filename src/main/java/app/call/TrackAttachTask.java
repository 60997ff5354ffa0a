/*
 * Attaches a new remote stream while holding the session lock. The old sink is detached first, so
 * the renderer never keeps the previous track.
 */
package app.call;

import org.webrtc.MediaStream;

public final class TrackAttachTask implements Runnable {
	public final WebRtcSession.PeerSession owner;
	public final MediaStream stream;
	public TrackAttachTask(WebRtcSession.PeerSession o, final MediaStream s) {owner = o; stream=s;}
	@Override
	public final void run() {
		WebRtcSession s = owner.session;
		synchronized (s) {
			s.detachRemoteSink();
			// Only a stream with exactly one track of a kind sets that kind. Its audio follows the
			// stored enabled flag.
			if (stream.audioTracks.size() == 1) {
				s.remoteAudioTrack = stream.audioTracks.get(0);
				s.remoteAudioTrack.setEnabled(s.enabled);
			}
			if (stream.videoTracks.size() == 1) {
				s.remoteVideoTrack = stream.videoTracks.get(0);
				s.setRemoteTrackEnabled(true);
				s.remoteVideoTrack.addSink(s.remoteRenderer);
				synchronized(s.remoteRenderer) {
				}
			}
		}
	}
}
