/*
 * Base for drawing one sticker item inside a session. Each renderer keeps its owning session and
 * its config, and it takes its name from the config's folder. Subclasses report readiness, draw
 * each frame with the shared timestamp and accept a loaded bitmap. cancel only raises a flag,
 * which finalization also does; acting on that flag is left to subclasses.
 */
package app.sticker.core;

import android.graphics.Bitmap;

import app.frame.FrameData;

public abstract class StickerRenderer {

	public String name = "";
	public TriggerType trigger = TriggerType.FACE_DETECT;

	public boolean cancelled = false;
	public StickerSession session = null;
	public StickerConfig config = null;

	public long startTime = 0;
	public int progress = 0;

	public StickerRenderer(StickerSession session, StickerConfig config) {
		this.session = session;
		this.config = config;
		// The config must not be null here, or construction throws.
		this.name = config.directory;
	}

	public void cancel() {
		cancelled = true;
	}

	public void finalize() throws Throwable {
		try {
			cancel();
		} finally {
			super.finalize();
		}
	}

	public abstract boolean isReady();

	public abstract void drawFrame(FrameData frameData, int frontViewWidth, int frontViewHeight, int backViewWidth, int backViewHeight, boolean frontCameraMirrored, long now);

	public abstract void applyBitmap(Bitmap bitmap);

	public static enum TriggerType {
		ALWAYS,
		FACE_DETECT,
		TWO_MORE_FACE_DETECT,
		MOUTH_OPEN,
		MOUTH_CLOSE,
		MOUTH_OPEN_BEGIN,
		EYE_BLINK,
		LEFT_EYE_BLINK,
		RIGHT_EYE_BLINK,
		EXCLUSIVE_MOUTH_OPEN_BEGIN,
		EXCLUSIVE_EYE_BLINK,
		PITCH_BEGIN,
		BROW_JUMP_BEGIN,

		TOUCH_TAP,
		TOUCH_DRAW,
		AR_3D_START,
		TAP_DRAW,
		SMILE,
		KISS,
		KEY_Q
	}
}
