/*
 * Detects a mouth opening by taking, on each call, the geometric mean of seven point-pair
 * distances. Its growth since a stored baseline is compared with a scale from points 67 and 16. A
 * changing window starts when that growth passes threshold percent. The window lasts maxIntervalMs
 * and only its first call returns true; frames where the face scale jumps are skipped.
 */
package app.gesture;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import app.gesture.Expression.ExpressionType;

/**
 * 开口检测器类
 * 继承自 TimedDetector,用于检测用户是否张嘴
 */
public class OpenMouthDetector extends TimedDetector {

	// 最小张嘴保持时长（毫秒）
	public static int minHoldMs = 300;
	// 开嘴判定的阈值
	public static double threshold = 4.0;

	// 最后一次检测的时间戳
	public long lastTime = System.currentTimeMillis();
	// 标记是否已经触发过开嘴动作
	public boolean opened = false;

	// 开嘴状态
	public MouthState state = new MouthState();

	/**
	 * 嘴部状态类
	 * 用于记录和判断嘴部开合的状态
	 */
	public class MouthState {
		/**
		 * since starts from the outer lastTime, which field initialization order has already set.
		 */
		public long since = lastTime;
		public double prevMean = 0.0;
		public boolean changing = false;
	}

	public OpenMouthDetector(ExpressionType type, Expression owner) {
		if (type != ExpressionType.OPEN_MOUTH) {
			type = ExpressionType.NONE;
		}
		this.owner = owner;
		this.type = type;
	}

	/**
	 * 检查是否触发开口动作
	 * @return boolean 如果触发开口动作返回true,否则返回false
	 */
	@Override
	public boolean isTriggered() {
		long currentTime = System.currentTimeMillis();
		lastTime = currentTime;
		// 面部尺度变化超过3%时不判断
		if (hasChanged(currentTime)) {
			return false;
		}

		// 计算嘴唇各关键点的距离均值
		List<Double> mouthDistances = Arrays.asList(distance(141, 154), distance(142, 153), distance(143, 152), distance(144, 151), distance(145,
				150), distance(146, 149), distance(147, 148));

		// 计算几何平均值
		double geometricMean = mouthDistances.stream().mapToDouble(Double::doubleValue).reduce((x, y) -> x * y).orElse(0.0);
		// Any zero distance makes the product, and so the mean, 0.
		geometricMean = Math.pow(geometricMean, 1.0 / mouthDistances.size());

		if (state.changing) {
			// 如果正在变化状态,检查是否需要重置状态
			if (currentTime - state.since >= TimedDetector.maxIntervalMs) {
				state.changing = false;
				state.since = currentTime;
				state.prevMean = geometricMean;
				opened = false;
			}
		} else {
			// 如果不在变化状态,检查是否需要开始新的变化状态
			long elapsedTime = currentTime - state.since;
			if (elapsedTime >= TimedDetector.minIntervalMs) {
				double delta = geometricMean - state.prevMean;

				// 计算嘴部开合比例
				FloatBuffer landmarks = owner.landmarks;
				// Buffer positions 134 and 32 hold raw points 67 and 16, so the scale is twice
				// their distance.
				landmarks.position(134);
				float l0x = landmarks.get();
				float l0y = landmarks.get();
				landmarks.position(32);
				float l1x = landmarks.get();
				float l1y = landmarks.get();
				double scaleFactor = 2.0 * Math.sqrt(Math.pow(l0x - l1x, 2) + Math.pow(l0y - l1y, 2));

				double ratio = (delta / scaleFactor) * 100.0;

				// Example: baseline 10, mean 15, scale 100 gives 5/100*100 = 5, above 4, so the
				// window starts.
				if (ratio > threshold) {
					// 当比例超过阈值时,开始开合状态
					state.since = currentTime;
					state.prevMean = geometricMean;
					state.changing = true;

				} else if (currentTime - state.since > minHoldMs) {
					// 当保持时间超过最小值时,重置状态
					state.since = currentTime;
					// After more than minHoldMs without an opening the baseline moves here, so
					// slow drifts never add up to a trigger.
					state.prevMean = geometricMean;
				} else if (state.prevMean > geometricMean) {
					// 当前均值小于上一次均值时重置状态
					state.since = currentTime;
					// A closing mouth lowers the baseline, so growth is measured from the most
					// closed point.
					state.prevMean = geometricMean;
				}
			}
		}

		// 检查是否满足开口动作条件
		if (type == ExpressionType.OPEN_MOUTH) {
			if (opened) {
				return false;
			}
			if (state.changing) {
				opened = true;
				return true;
			}
		}

		return false;
	}
}
