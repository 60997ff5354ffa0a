/*
 * Keeps one TimedDetector per expression type, created on demand, plus a landmark buffer that
 * those detectors read for their measurements. The first isTriggered call for a type only
 * registers it and returns false; later calls delegate to its detector.
 */
package app.gesture;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class Expression {

	public enum ExpressionType {
		NONE, OPEN_MOUTH, SMILE, KISS, WINK_LEFT, WINK_RIGHT, WINK_BOTH, BROW_UP_LEFT, BROW_UP_RIGHT, BROW_UP_BOTH
	};

	public FloatBuffer landmarks = null;
	public Map<ExpressionType, TimedDetector> detectors = new HashMap<ExpressionType, TimedDetector>();

	/**
	 * 注册手势
	 * @param expressionType
	 */
	public void register(ExpressionType expressionType) {
		synchronized (detectors) {
			if (!detectors.containsKey(expressionType)) {
				detectors.put(expressionType, createDetector(expressionType));
			}
		}
	}

	public final TimedDetector createDetector(ExpressionType expressionType) {
		// Only mouth-open, smile, kiss and the three wink types get a detector. NONE and the brow
		// types map to null, which register still stores, so isTriggered for them always returns
		// false.
		switch (expressionType) {
		case OPEN_MOUTH:
			return new OpenMouthDetector(ExpressionType.OPEN_MOUTH, this);
		case SMILE:
			return new SmileDetector(ExpressionType.SMILE, this);
		case KISS:
			return new KissDetector(ExpressionType.KISS, this);
		case WINK_LEFT:
			return new WinkDetector(ExpressionType.WINK_LEFT, this);
		case WINK_RIGHT:
			return new WinkDetector(ExpressionType.WINK_RIGHT, this);
		case WINK_BOTH:
			return new WinkDetector(ExpressionType.WINK_BOTH, this);
		}
		return null;
	}

	public boolean isTriggered(ExpressionType expressionType) {
		synchronized (detectors) {
			if (!detectors.containsKey(expressionType)) {
				register(expressionType);
				return false;
			}
			TimedDetector timedDetector = detectors.get(expressionType);
			if (timedDetector == null) {
				return false;
			}
			return timedDetector.isTriggered();
		}
	}

}
