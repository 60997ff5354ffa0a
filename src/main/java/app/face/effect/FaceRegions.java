/*
 * Maps face-region names to landmark index sets that FaceOverlay uses to place and size a sticker.
 * Each RegionConfig names two position points, two size points and a scale. initRegions fills the
 * static table, which stays null until it is called.
 */
package app.face.effect;

import java.util.HashMap;

import app.sticker.core.TriggerBase;

public class FaceRegions extends TriggerBase {
	// 前两个点确定位置，后两个点之间的距离乘以scale得到大小
	public static class RegionConfig implements Listener {
		/**
		 * When indices 0 and 1 are equal, that single point is the position; otherwise FaceOverlay
		 * uses their midpoint.
		 */
		public int indices[ ] = new int[4];
		public float scale = 1;
		public RegionConfig(int positionFrom, int positionTo, int sizeFrom, int sizeTo, float scale) {
			indices[0] = positionFrom;
			indices[1] = positionTo;
			indices[2] = sizeFrom;
			indices[3] = sizeTo;
			this.scale = scale;
		}
	}
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted anchor move, kept per
     * instance. FaceOverlay widens its jitter threshold once 500 ms have passed since this time.
     */
    public long lastUpdateTime = 0l;
	public FaceRegions(RegionConfig listener, String faceName) {
		super(listener, faceName);
	}
	public static HashMap<String, RegionConfig> regions = null;
	/**
	 * Each call replaces the table with a new map. As an example of a region's size, a size
	 * distance of 120 under scale 0.33 becomes 39 after FaceOverlay's int cast. Returns true on
	 * every call.
	 */
	public static boolean initRegions() {
		regions = new HashMap<String, RegionConfig>();
		// 用于两点间距离(1.4)
		regions.put("FACE", new RegionConfig(29, 29, 36, 45, 1.4f));
		
		// 用于两点间距离(0.33)
		regions.put("EYE_RT", new RegionConfig(43, 44, 36, 45, 0.33f));
		regions.put("EYE_RB", new RegionConfig(46, 47, 36, 45, 0.33f));
		regions.put("EYE_LT", new RegionConfig(37, 38, 36, 45, 0.33f));
		regions.put("EYE_LB", new RegionConfig(40, 41, 36, 45, 0.33f));
		// 用于两点间距离(1.4)
		regions.put("NOSE", new RegionConfig(30, 30, 36, 45, 1.4f));
		// 用于两点间距离(1.4)
		regions.put("NOSE_B", new RegionConfig(33, 33, 36, 45, 1.4f));
		// 用于两点间距离(0.33)
		regions.put("NOSE_R", new RegionConfig(34, 35, 36, 45, 0.33f));
		// 用于两点间距离(0.33)
		regions.put("NOSE_L", new RegionConfig(31, 32, 36, 45, 0.33f));

        regions.put("MOUTH", new RegionConfig(60, 64, 48, 54, 1.0f));
        regions.put("MOUTH_T", new RegionConfig(51, 51, 48, 54, 1.0f));
        regions.put("MOUTH_B", new RegionConfig(57, 57, 48, 54, 1.0f));
		// 用于两点间距离(1.4)
		regions.put("CHIN", new RegionConfig(8, 8, 36, 45, 1.4f));
		regions.put("EYES_CENTER", new RegionConfig(27, 27, 36, 45, 1.4f));
		regions.put("EYEBROW_L", new RegionConfig(19, 19, 36, 45, 0.33f));
		regions.put("EYEBROW_R", new RegionConfig(24, 24, 36, 45, 0.33f));
		return true;
	}
}
