// Stand-in for a camera (a device, not rebuilt): started, it delivers a black frame of the asked
// size to its observer; it keeps the exposure compensation it is given.
package org.webrtc;

import android.content.Context;

public class CameraCapturer implements CameraVideoCapturer {
    public final String name;
    public final boolean front;
    public CapturerObserver observer;
    public boolean capturing = false;
    public boolean disposed = false;
    public int exposureCompensation = 0;

    public CameraCapturer(String name, boolean front) {
        this.name = name;
        this.front = front;
    }

    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    public void startCapture(int width, int height, int frameRate) {
        capturing = true;
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(width, height), 0, System.nanoTime());
        observer.onFrameCaptured(frame);
        frame.release();
    }

    public void stopCapture() {
        capturing = false;
    }

    public void dispose() {
        capturing = false;
        disposed = true;
    }

    public boolean isScreencast() {
        return false;
    }

    public void setExposureCompensation(int exposure) {
        exposureCompensation = exposure;
    }
}
