/*
 * Base for one active sticker pack. It owns a list of renderers and a callback entry registered
 * with a BitmapPool. The constructor adds the entry to the pool's callbacks. release removes it,
 * cancels every renderer and clears the fields; it runs only once and also runs on finalization.
 * drawFrame draws all renderers only when the state is COMPLETED and the session is not hidden.
 */
package app.sticker.core;

import android.os.SystemClock;

import java.util.ArrayList;

import app.frame.FrameData;
import app.gesture.BitmapPool;
import app.gesture.PoolEntry;

import vixr.bermuda.MainActivity;

public abstract class StickerSession {

	public boolean released = false;

	public String name = null;
	public BitmapPool pool = null;
	public PoolEntry entry = null;
	public MainActivity activity = null;

	public boolean hidden = false;
	public ArrayList<StickerRenderer> renderers = null;

	public SessionState state = SessionState.NO;

	public StickerSession(String name, MainActivity activity, BitmapPool pool) {
		this.name = name;
		this.activity = activity;
		// A fresh entry per session is what this session registers with, and later removes from,
		// the pool.
		this.entry = new PoolEntry(0, 0.0f, null);
		this.renderers = new ArrayList<StickerRenderer>();
		if (pool != null) {
			synchronized (this) {
				if (!released) {
					if (this.pool != pool) {
						if (this.pool != null) {
							this.pool.removeCallback(this.entry);
						}
						this.pool = pool;
						// Adding to the pool's list locks on that list, matching how other users
						// of the callbacks list are expected to lock it.
						synchronized (pool.callbacks) {
							pool.callbacks.add(this.entry);
						}
					}
				}
			}
		}
	}

	public synchronized void release() {
		if (released) {
			return;
		}
		released = true;
		name = null;
		activity = null;
		if (pool != null) {
			pool.removeCallback(entry);
			pool = null;
		}
		entry = null;
		// Renderers are cancelled before the list is cleared, so any work they still hold sees the
		// flag.
		for (StickerRenderer renderer : renderers) {
			renderer.cancel();
		}
		renderers.clear();
		renderers = null;
	}

	public void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	public boolean isReady() {
		return true;
	}

	public void drawFrame(FrameData frameData, int frontViewWidth, int frontViewHeight, int backViewWidth, int backViewHeight, boolean frontCameraMirrored) {
		synchronized (this) {
			if (released) {
				return;
			}
			// At LOADED_BITMAP the isReady call gives subclasses a chance to move the state
			// forward. Its result is ignored here.
			if (state == SessionState.LOADED_BITMAP) {
				isReady();
			}
			if (state != SessionState.COMPLETED || hidden) {
				return;
			}
			// One timestamp per frame, so every renderer animates against the same clock.
			long now = SystemClock.elapsedRealtime();
			for (StickerRenderer renderer : renderers) {
				renderer.drawFrame(frameData, frontViewWidth, frontViewHeight, backViewWidth, backViewHeight, frontCameraMirrored, now);
			}
		}
	}

	public static enum SessionState {
		NO,
		LOADING_BITMAP,
		LOADED_BITMAP,
		LOADING_TEXTURE,
		COMPLETED,
	}
}
