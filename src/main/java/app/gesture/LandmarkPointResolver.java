/*
 * Maps a 68-point face index to a point from the tracker's landmark buffer, using the normal or
 * mirrored table, and caches each result. Each table row names two raw points and a percentage.
 * The result is the first point moved that share of the way toward the second. In both tables
 * every row names one point twice with a weight of 0, so each index resolves to a single raw
 * point.
 */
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
	// the 68-point face layout (jaw 0-16, brows 17-26, nose 27-35, eyes 36-47, lips 48-67) on the
	// tracker's raw points
	public final static int[][] blendIndices = {
		{0, 0, 0}, {2, 2, 0}, {4, 4, 0}, {6, 6, 0}, {8, 8, 0}, {10, 10, 0}, {12, 12, 0}, {14, 14, 0},
		{16, 16, 0}, {18, 18, 0}, {20, 20, 0}, {22, 22, 0}, {24, 24, 0}, {26, 26, 0}, {28, 28, 0}, {30, 30, 0},
		{32, 32, 0}, {33, 33, 0}, {35, 35, 0}, {37, 37, 0}, {39, 39, 0}, {41, 41, 0}, {43, 43, 0}, {45, 45, 0},
		{47, 47, 0}, {49, 49, 0}, {51, 51, 0}, {53, 53, 0}, {58, 58, 0}, {63, 63, 0}, {67, 67, 0}, {70, 70, 0},
		{72, 72, 0}, {74, 74, 0}, {76, 76, 0}, {78, 78, 0}, {93, 93, 0}, {95, 95, 0}, {97, 97, 0}, {99, 99, 0},
		{101, 101, 0}, {103, 103, 0}, {111, 111, 0}, {109, 109, 0}, {107, 107, 0}, {105, 105, 0}, {115, 115, 0}, {113, 113, 0},
		{117, 117, 0}, {119, 119, 0}, {121, 121, 0}, {123, 123, 0}, {125, 125, 0}, {127, 127, 0}, {129, 129, 0}, {131, 131, 0},
		{133, 133, 0}, {135, 135, 0}, {137, 137, 0}, {139, 139, 0}, {141, 141, 0}, {143, 143, 0}, {145, 145, 0}, {147, 147, 0},
		{148, 148, 0}, {150, 150, 0}, {152, 152, 0}, {154, 154, 0},
	};

	// the same, for a mirrored face
	public final static int[][] reversedIndices = {
		{32, 32, 0}, {30, 30, 0}, {28, 28, 0}, {26, 26, 0}, {24, 24, 0}, {22, 22, 0}, {20, 20, 0}, {18, 18, 0},
		{16, 16, 0}, {14, 14, 0}, {12, 12, 0}, {10, 10, 0}, {8, 8, 0}, {6, 6, 0}, {4, 4, 0}, {2, 2, 0},
		{0, 0, 0}, {51, 51, 0}, {49, 49, 0}, {47, 47, 0}, {45, 45, 0}, {43, 43, 0}, {41, 41, 0}, {39, 39, 0},
		{37, 37, 0}, {35, 35, 0}, {33, 33, 0}, {53, 53, 0}, {58, 58, 0}, {63, 63, 0}, {67, 67, 0}, {78, 78, 0},
		{76, 76, 0}, {74, 74, 0}, {72, 72, 0}, {70, 70, 0}, {105, 105, 0}, {107, 107, 0}, {109, 109, 0}, {111, 111, 0},
		{113, 113, 0}, {115, 115, 0}, {99, 99, 0}, {97, 97, 0}, {95, 95, 0}, {93, 93, 0}, {103, 103, 0}, {101, 101, 0},
		{129, 129, 0}, {127, 127, 0}, {125, 125, 0}, {123, 123, 0}, {121, 121, 0}, {119, 119, 0}, {117, 117, 0}, {139, 139, 0},
		{137, 137, 0}, {135, 135, 0}, {133, 133, 0}, {131, 131, 0}, {148, 148, 0}, {147, 147, 0}, {145, 145, 0}, {143, 143, 0},
		{141, 141, 0}, {154, 154, 0}, {152, 152, 0}, {150, 150, 0},
	};

	/**
	 * One slot per table row, 68 in all; resolve returns these shared objects, so a caller that
	 * changes a returned point changes the cache.
	 */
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
		// Indices from 68 up give null; a negative index throws ArrayIndexOutOfBoundsException.
		if (index >= cache.length) {
			return null;
		}

		int[][] indices = blendIndices;
		if (reversed) {
			indices = reversedIndices;
		}

		synchronized (cache) {
			// Once computed, a slot is returned as is on later calls, whatever buffer or reversed
			// flag is passed; nothing here clears computed.
			if (cache[index].computed) {
				return cache[index];
			}

			int i0 = indices[index][0];
			if (i0 == -1) {
				return null;
			}
			// Raw point i is stored as x then y at buffer positions 2i and 2i+1; reading moves the
			// buffer's position, and the floats are truncated to int.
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
			// Example: a row {10, 20, 25} with x values 100 and 200 gives 100 + 100*0.25 = 125.
			float weight = indices[index][2] / 100.f;

			cache[index].x = (int) (x0 + (x1 - x0) * weight);
			cache[index].y =  (int) (y0 + (y1 - y0) * weight);
			cache[index].computed = true;
			return cache[index];
		}
	}
}
