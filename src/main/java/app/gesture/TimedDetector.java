/*
 * Base for expression detectors. It reads point pairs from the owner's landmark buffer, derives a
 * face scale and flags frames where that scale jumps. isTriggered defaults to false. The interval
 * limits are static, so changing them affects every detector.
 */
package app.gesture;

import java.nio.FloatBuffer;

import app.gesture.Expression.ExpressionType;

public abstract class TimedDetector {

	public ExpressionType type;
	public Expression owner;

	public static int minIntervalMs = 50;
	public static int maxIntervalMs = 500;

	public double lastValue = 0.0;

	/**
	 * 两点距离
	 */
	public double distance(int x, int y) {
		FloatBuffer landmarks = owner.landmarks;
		landmarks.position(x * 2);
		float l0x = landmarks.get();
		float l0y = landmarks.get();
		landmarks.position(y * 2);
		float l1x = landmarks.get();
		float l1y = landmarks.get();

		return Math.sqrt(Math.pow(Math.abs(l0x - l1x), 2) + Math.pow(Math.abs(l0y - l1y), 2));
	}

	/**
	 * 是否变化
	 */
	public long lastChangeCheck = 0;

	public boolean hasChanged(long currentTime) {
		// the face is measured at most every 45 ms
		if (currentTime - lastChangeCheck <= 45) {
			return false;
		}
		lastChangeCheck = currentTime;
		boolean ret = false;
		double value = measure();
		double minValue = Math.min(value, lastValue);
		// A zero on either side just stores the new value, avoiding a division by zero.
		if (minValue == 0) {
			lastValue = value;
			return false;
		}
		double diff = Math.abs(value - lastValue);
		// Example: last 100, now 104 gives 4/100*100 = 4, above 3, so the frame counts as changed.
		double pct = diff / minValue * 100.0;
		if (pct > 3.0) {
			ret = true;
		}
		lastValue = value;
		return ret;
	}

	public double measure() {
		FloatBuffer landmarks = owner.landmarks;
		// Positions 186 and 210 are raw points 93 and 105; the scale is 1.4 times their distance.
		landmarks.position(186);
		float l0x = landmarks.get();
		float l0y = landmarks.get();
		landmarks.position(210);
		float l1x = landmarks.get();
		float l1y = landmarks.get();
		double scale = 1.4 * Math.sqrt(Math.pow(l0x - l1x, 2) + Math.pow(l0y - l1y, 2));
		return scale;
	}

	public boolean isTriggered() {
		return false;
	}

}
