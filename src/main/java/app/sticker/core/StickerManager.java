/*
 * Holds one eagerly created instance, which getInstance returns.
 */
package app.sticker.core;

public class StickerManager {
	public static StickerManager instance = new StickerManager();

	public static StickerManager getInstance() {
		if (instance == null) {
			synchronized (StickerManager.class) {
				if (instance == null) {
					instance = new StickerManager();
				}
			}
		}
		return instance;
	}
}
