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
        WebRtcSession m = this.engine;

        m.close();

        // Reset remote track
        m.remoteAudioTrack = null;
        if (m.remoteVideoTrack != null) {
            try {
                m.remoteVideoTrack.removeSink(m.remoteRenderer);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            m.remoteVideoTrack = null;
        }

        // Release camera devices
        m.releaseVideo();

        // Dispose audio source
        if (m.audioSource != null) {
            m.audioSource.dispose();
            m.audioSource = null;
        }

        // Mark as released
        m.autoplay = true;
    }
}
