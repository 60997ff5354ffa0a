/*
 * Converts a WebRTC VideoFrame to I420 and caches its size, rotation, plane buffers and strides,
 * with planes and strides ordered Y, U, V. release runs once and releases both the I420 buffer and
 * the wrapped frame, so the frame passed in becomes owned by this object.
 */
package app.filter.gl;

import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;

/**
 * Holds the I420 planes and strides of a VideoFrame until released.
 */
public class YuvFrame {
    public VideoFrame frame = null;
    public VideoFrame.I420Buffer i420 = null;
    public boolean released = false;

    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public ByteBuffer dataY = null;
    public ByteBuffer dataU = null;
    public ByteBuffer dataV = null;
    public ByteBuffer[] planes = null;
    public int strideY = 0;
    public int strideU = 0;
    public int strideV = 0;
    public int[] strides = null;

    public YuvFrame(VideoFrame frame) {
        this.frame = frame;
        // toI420 returns a buffer reference that must be released, which releaseBuffers does.
        this.i420 = frame.getBuffer().toI420();
        this.width = i420.getWidth();
        this.height = i420.getHeight();
        this.rotation = this.frame.getRotation();
        // The plane buffers come from i420 and are nulled when it is released.
        this.dataY = i420.getDataY(); // we will release in release()
        this.dataU = i420.getDataU();
        this.dataV = i420.getDataV();
        this.planes = new ByteBuffer[] {this.dataY, this.dataU, this.dataV};
        this.strideY = i420.getStrideY();
        this.strideU = i420.getStrideU();
        this.strideV = i420.getStrideV();
        this.strides = new int[] {this.strideY, this.strideU, this.strideV};
    }

    public synchronized void release() {
        if (released)
            return;
        released = true;
        releaseBuffers();
    }

    public ByteBuffer getY() {
        if (dataY == null)
            return null;
        // Rewinds to 0 on every call because readers advance the shared buffer's position. Returns
        // null after release.
        dataY.position(0);
        return dataY;
    }

    /**
     * Can be called directly without setting released. Nulling i420 and frame still stops a repeat
     * call from releasing them twice.
     */
    public void releaseBuffers() {
        width = 0;
        height = 0;
        rotation = 0;
        dataY = null;
        dataU = null;
        dataV = null;
        planes = null;
        strideY = 0;
        strideU = 0;
        strideV = 0;
        strides = null;
        if (i420 != null) {
            i420.release();
            i420 = null;
        }
        if (frame != null) {
            frame.release();
            frame = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
