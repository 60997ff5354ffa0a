// Stand-in for WebRTC's AudioSource.
package org.webrtc;

public class AudioSource {
    public boolean disposed = false;

    public void dispose() {
        disposed = true;
    }
}
