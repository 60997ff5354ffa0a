/*
 * Abstract base for a face-tracking source. Subclasses supply the score, landmark, point, state
 * and angle queries. This class holds the shared per-face fields and a list of PoolEntry
 * callbacks. release marks the pool released and empties the list once, and removeCallback edits
 * the same list under its own lock. finalize triggers release when the object is collected.
 */
package app.gesture;

import android.graphics.Point;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import app.filter.gl.FilterHost;
import app.filter.gl.YuvFrame;
import app.frame.FrameData;

/**
 * 位图池抽象类
 * 提供基本的位图池管理功能
 */
public abstract class BitmapPool {

	/**
	 * 是否已释放
	 */
	public boolean released = false;
	/**
	 * 回调任务列表
	 */
	public ArrayList<PoolEntry> callbacks = null;

	public int frameCount = 0;
	public int faceIndex = 0;
	public boolean hasFace = false;
	public float smoothedScore = 0.f;
	public int width = 0;
	public int height = 0;
	public float minScore = 0.f;
	public float maxScore = 0.f;
	public float scoreDelta = 0.f;
	public FrameData leftEye = null;
	public FrameData rightEye = null;
	public FrameData mouthRef = null;
	public boolean ready = false;
	// the frame's rotation and the display's, in degrees; the face's pitch
	public int rotation = 0;
	public int orientation = 0;
	public float pitch = 0.f;

	/**
	 * 构造函数
	 */
	public BitmapPool() {
		// The list doubles as the lock for its own edits.
		callbacks = new ArrayList<PoolEntry>();
	}

	public abstract float getScore(boolean pure);
	public abstract FloatBuffer getLandmarks(int faceIndex);
	public abstract Point getPoint(int index);
	public abstract int computeState(FilterHost host, YuvFrame bakYuvFrame);
	public abstract float getAngle(boolean mirrored);

	/**
	 * 释放位图池
	 */
	public synchronized void release() {
		// Later calls return at once, so release is idempotent; the lock order is this object,
		// then the list.
		if (released) {
			return;
		}
		released = true;
		synchronized (callbacks) {
			callbacks.clear();
		}
	}

	public void removeCallback(PoolEntry entry) {
		synchronized (callbacks) {
			callbacks.remove(entry);
		}
	}

    @Override
    public void finalize() throws Throwable {
        try{
            release();
        }
        finally{
            super.finalize();
        }
    }

}
