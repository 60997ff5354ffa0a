// Stand-in for WebRTC's JavaI420Buffer: Y, U and V planes in Java memory, counted references.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    public final int width;
    public final int height;
    public final ByteBuffer dataY;
    public final ByteBuffer dataU;
    public final ByteBuffer dataV;
    public final AtomicInteger refCount = new AtomicInteger(1);

    public JavaI420Buffer(int width, int height, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
    }

    // a black picture, the chroma planes at half size
    public static JavaI420Buffer allocate(int width, int height) {
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        ByteBuffer u = ByteBuffer.allocateDirect(chroma);
        ByteBuffer v = ByteBuffer.allocateDirect(chroma);
        for (int i = 0; i < chroma; i++) {
            u.put(i, (byte) 128);
            v.put(i, (byte) 128);
        }
        return new JavaI420Buffer(width, height, ByteBuffer.allocateDirect(width * height), u, v);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    public int getStrideY() {
        return width;
    }

    public int getStrideU() {
        return (width + 1) / 2;
    }

    public int getStrideV() {
        return (width + 1) / 2;
    }

    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    public void retain() {
        refCount.incrementAndGet();
    }

    /**
     * Release only lowers the count here and frees nothing; the library's buffer runs its release
     * callback once the count falls to zero.
     */
    public void release() {
        refCount.decrementAndGet();
    }
}
