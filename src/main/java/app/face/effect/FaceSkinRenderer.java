package app.face.effect;

import app.sticker.core.StickerSet;

/**
 * Adds nothing to StickerSet, so it behaves exactly as its parent.
 */
public class FaceSkinRenderer extends StickerSet {

}
