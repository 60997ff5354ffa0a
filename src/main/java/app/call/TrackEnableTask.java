/*
 * Stores the enabled flag on the session and applies it to the current remote audio track, if any.
 * A track attached later picks the flag up, and errors are logged and reported instead of thrown.
 */
package app.call;

import org.webrtc.MediaStreamTrack;

import app.billing.CrashReporter;

public final class TrackEnableTask implements java.lang.Runnable {
	public final WebRtcSession owner;
	public final boolean enabled;
	public TrackEnableTask(WebRtcSession c, boolean enabled) {owner = c; this.enabled = enabled;}
	@Override
	public final void run() {
		WebRtcSession session = owner;
		session.enabled = enabled;
		MediaStreamTrack audioTrack = session.remoteAudioTrack;
		if (audioTrack != null) {
			try {
				audioTrack.setEnabled(session.enabled);
			}catch (Throwable e){
				e.printStackTrace();
				CrashReporter.recordException(e);
			}
		}
	}
}
