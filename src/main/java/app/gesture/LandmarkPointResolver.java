package app.gesture;

import android.graphics.Point;

import java.nio.FloatBuffer;

/**
 * LandmarkPointResolver 类继承自 PointResolver 抽象基类
 * 这个类的主要目的是为解析面部特征点提供混合索引的算法
 * 它通过结合其他特征索引来计算特定特征点的位置，并且能够处理反向轮廓数据
 */
public class LandmarkPointResolver extends PointResolver {

	// 定义混合索引数组，用于计算每个特征点的位置
	// 每个数组元素包含一个起始索引、一个结束索引和一个权重百分比
	public final static int[][] blendIndices = {};

	public final static int[][] reversedIndices = {};

	public CachedPoint[] cache = null;

	/**
	 * 点缓存
	 */
	public class CachedPoint extends Point {
		public boolean computed = false;
	};

	public LandmarkPointResolver() {
		cache = new CachedPoint[blendIndices.length];
		for (int i = 0; i < cache.length; ++i) {
			cache[i] = new CachedPoint();
		}
	}

	/**
	 * 解析点
	 * @param landmarks	顶点缓冲
	 * @param index	索引
	 * @return	点
	 */
	public Point resolve(FloatBuffer landmarks, int index, boolean reversed) {
		if (landmarks == null) {
			return null;
		}
		if (index >= cache.length) {
			return null;
		}

		int[][] indices = blendIndices;
		if (reversed) {
			indices = reversedIndices;
		}

		synchronized (cache) {
			if (cache[index].computed) {
				return cache[index];
			}

			int i0 = indices[index][0];
			if (i0 == -1) {
				return null;
			}
			landmarks.position(i0 * 2);
			int x0 = (int) landmarks.get();
			int y0 = (int) landmarks.get();

			int i1 = indices[index][1];
			if (i0 == i1) {
				cache[index].x = x0;
				cache[index].y = y0;
				cache[index].computed = true;
				return cache[index];
			}

			landmarks.position(i1 * 2);
			int x1 = (int) landmarks.get();
			int y1 = (int) landmarks.get();
			float weight = indices[index][2] / 100.f;

			cache[index].x = (int) (x0 + (x1 - x0) * weight);
			cache[index].y =  (int) (y0 + (y1 - y0) * weight);
			cache[index].computed = true;
			return cache[index];
		}
	}
}
