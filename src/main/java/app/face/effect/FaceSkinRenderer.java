package app.face.effect;

import app.face.sticker.StickerItem;

/**
 * Adds nothing to StickerItem, so it behaves exactly as its parent.
 */
public class FaceSkinRenderer extends StickerItem {

}
