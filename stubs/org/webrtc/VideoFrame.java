// Stand-in for WebRTC's VideoFrame: a reference-counted picture buffer with its rotation.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoFrame {
    public final Buffer buffer;
    public final int rotation;
    public final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }

    /**
     * No cropAndScale here, unlike the library's Buffer.
     */
    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }
}
