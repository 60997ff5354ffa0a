// Stand-in for WebRTC's SurfaceTextureHelper: the capture thread's name.
package org.webrtc;

public class SurfaceTextureHelper {
    public final String threadName;

    public SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName) {
        return new SurfaceTextureHelper(threadName);
    }
}
