/*
 * Builds a sticker set from a JSON document whose "result" object holds an "items" array. Each
 * item becomes a FaceEffectConfig inside a FaceSkinRenderer. The optional flags, id, date and name
 * are read only so that a value of the wrong type fails the parse. When finalized, a set clears
 * its items once.
 */
package app.sticker.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.face.effect.FaceEffectConfig;
import app.face.effect.FaceSkinRenderer;

public abstract class StickerSet {

	public ArrayList<StickerConfig> items = null;

	public boolean released = false;

	public StickerSet() {
		items = new ArrayList<StickerConfig>();
	}

	/**
	 * Returns null if the JSON fails to parse, if "result" or "items" is missing, if any read
	 * value has the wrong type, or if no item is accepted. For example, a "stickerId" that is not
	 * a number makes getInt throw, which is caught and yields null.
	 */
	public static StickerSet parse(String json) {
		FaceSkinRenderer renderer = new FaceSkinRenderer();
		boolean parsed = false;
		try {
			JSONObject result = new JSONObject(json).getJSONObject("result");
			if (result.has("noFilterOnSticker")) {
				result.getBoolean("noFilterOnSticker");
			}
			if (result.has("renderByOrder")) {
				result.getBoolean("renderByOrder");
			}
			if (result.has("resourceEncryption")) {
				result.getBoolean("resourceEncryption");
			}
			if (result.has("stickerId")) {
				result.getInt("stickerId");
			}
			if (result.has("modifiedDate")) {
				result.getInt("modifiedDate");
			}
			if (result.has("name")) {
				result.getString("name");
			}

			JSONArray items = result.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				FaceEffectConfig item = FaceEffectConfig.fromJson(items.getJSONObject(i));
				if (item != null) {
					// Items for which fromJson returns null are skipped, not counted.
					renderer.items.add(item);
				}
			}
			if (renderer.items.size() != 0) {
				parsed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !parsed ? null : renderer;
	}

	public void finalize() throws Throwable {
		try {
			if (!released) {
				released = true;
				items.clear();
			}
		} finally {
			super.finalize();
		}
	}
}
