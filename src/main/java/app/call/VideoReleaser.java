package app.call;

// Releases call and video resources
public final class VideoReleaser implements Runnable {
    public final WebRtcSession engine;

    public VideoReleaser(WebRtcSession engine) {
        this.engine = engine;
    }

    /**
     * Errors from removing the remote sink are swallowed so that camera and audio release still
     * run. Setting autoplay to true makes CameraFacingSetter skip any later switch.
     */
    public final void run() {
        // Close WebRTC call
        WebRtcSession session = this.engine;
        session.close();

        // Reset remote track
        session.remoteAudioTrack = null;
        if (session.remoteVideoTrack != null) {
            try {
                session.remoteVideoTrack.removeSink(session.remoteRenderer);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            session.remoteVideoTrack = null;
        }

        // Release camera devices
        session.releaseVideo();

        // Dispose audio source
        if (session.audioSource != null) {
            session.audioSource.dispose();
            session.audioSource = null;
        }

        // Mark as released
        session.autoplay = true;
    }
}
