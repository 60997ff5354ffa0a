// Stand-in for WebRTC's MediaStreamTrack: its id, kind and enabled state.
package org.webrtc;

public class MediaStreamTrack {
    public final String id;
    public final String kind;
    public boolean enabled = true;
    public boolean disposed = false;

    public MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String kind() {
        return kind;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    /**
     * Only sets a flag here; the library frees the native track.
     */
    public void dispose() {
        disposed = true;
    }
}
