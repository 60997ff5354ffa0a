/*
 * Detects a kiss by comparing, on each call, the distance between points 117 and 129 and six
 * distances to those points with a stored baseline, scaled by the face size from measure. A large
 * enough change opens a maxIntervalMs window in which only the first call returns true. Frames
 * where the face scale jumps leave state untouched.
 */
package app.gesture;

import java.util.Arrays;
import java.util.List;

import app.gesture.Expression.ExpressionType;

/**
 * 嘴唇亲吻手势检测器
 * 继承自 TimedDetector,用于检测嘴唇亲吻的手势动作
 */
public class KissDetector extends TimedDetector {

	// 最小保持时间(毫秒)，默认为 300ms
	public static int minHoldMs = 300;
	// 亲吻动作的最小比例阈值
	public static double minRatio = 13.0;
	// 亲吻动作的最大比例阈值
	public static double maxRatio = 40.0;

	// 最后一次检测的时间戳
	public long lastTime = System.currentTimeMillis();
	// 标记是否已经触发过亲吻动作
	public boolean kissed = false;

	// 亲吻状态
	public KissState state = new KissState();

	/**
	 * 亲吻状态类
	 */
	public class KissState {
		/**
		 * Field initializers run in declaration order, so since starts from the outer lastTime,
		 * which is already set to the creation time.
		 */
		public long since = lastTime;
		public double prevMean = 0.0;
		public double prevShape = 0.0;
		public boolean changing = false;
	}

	/**
	 * 构造函数
	 * @param type	手势类型
	 * @param owner	宿主
	 */
	public KissDetector(ExpressionType type, Expression owner) {
		if (type != ExpressionType.KISS) {
			type = ExpressionType.NONE;
		}
		this.owner = owner;
		this.type = type;
	}

	/**
	 * 重写父类方法,检测亲吻手势是否触发
	 * @return 如果检测到亲吻手势返回 true,否则返回 false
	 */
	@Override
	public boolean isTriggered() {
		long currentTime = System.currentTimeMillis();
		lastTime = currentTime;
		// 面部尺度变化超过3%时不判断
		if (hasChanged(currentTime)) {
			return false;
		}

		// 计算嘴唇上下点的距离
		List<Double> lipDistances = Arrays.asList(distance(117, 129));
		double lipMean = lipDistances.stream().mapToDouble(Double::doubleValue).reduce((x, y) -> x * y).orElse(0.0);
		lipMean = Math.pow(lipMean, 1.0 / lipDistances.size());

		// 计算嘴唇形状点的距离
		List<Double> shapeDistances = Arrays.asList(distance(6, 117), distance(7, 117), distance(8, 117), distance(24, 129), distance(25, 129), distance(26, 129));
		double shapeMean = shapeDistances.stream().mapToDouble(Double::doubleValue).reduce((x, y) -> x * y).orElse(0.0);
		shapeMean = Math.pow(shapeMean, 1.0 / shapeDistances.size());

		// 获取测量值
		double measure = measure();
		// A zero or negative scale skips the state update, avoiding the division by it.
		if (!(measure <= 0.0)) {

			// 计算嘴唇形状变化的比例
			double shapeDiff = (shapeMean - state.prevShape) + (state.prevMean - lipMean);
			// Example: measure 200, spread grown by 24 and gap shrunk by 4 gives (24+4)/200*100 =
			// 14, above 13; a gap of 26 gives a ratio of 13, below 40, so the window starts.
			double meanRate = (shapeDiff / measure) * 100.0;

			// 计算嘴唇平均值的比例
			double meanRatio = lipMean / measure * 100.0;

			if (state.changing) {
				// 如果正在变化,检查是否需要结束变化状态
				if (currentTime - state.since >= TimedDetector.maxIntervalMs) {
					state.changing = false;
					state.since = currentTime;
					state.prevMean = lipMean;
					state.prevShape = shapeMean;
					kissed = false;
				}
			} else {
				// 检查是否满足开始新的变化的条件
				long timeDiff = currentTime - state.since;
				if (timeDiff >= TimedDetector.minIntervalMs) {

					if (meanRate > minRatio && meanRatio < maxRatio) {

						state.since = currentTime;
						state.prevMean = lipMean;
						state.prevShape = shapeMean;
						state.changing = true;

					} else if (timeDiff > minHoldMs) {

						// After more than minHoldMs with no kiss the baseline moves to this frame,
						// so slow drifts never add up to a trigger.
						state.since = currentTime;
						state.prevMean = lipMean;
						state.prevShape = shapeMean;

					} else if (state.prevMean < lipMean) {

						// A growing gap also resets the baseline, so a later shrink is measured
						// from the widest gap.
						state.since = currentTime;
						state.prevMean = lipMean;
						state.prevShape = shapeMean;
					}
				}
			}
		}

		// 如果手势类型是亲吻,检查状态并返回手势触发状态
		if (type == ExpressionType.KISS) {
			if (kissed) {
				return false;
			}
			if (state.changing) {
				kissed = true;
				return true;
			}
		}

		return false;
	}
}
