/*
 * Base data for one sticker item: its id, label, folder, placement, frame rate and trigger. By
 * default it is disabled, at scale 1 with no offset or rotation, at 30 frames per second.
 */
package app.sticker.core;

public abstract class StickerConfig {
	public String stickerId = null;
	public String label = null;
	public String directory = null;

	public boolean enabled = false;
	public float scale = 1.0f;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	public float rotation = 0.0f;

	public float[] matrix = null;

	public int frameRate = 30;

	public TriggerBase trigger = null;

	public String getStickerId() {
		return stickerId;
	}

	public void finalize() throws Throwable {
		super.finalize();
	}
}
