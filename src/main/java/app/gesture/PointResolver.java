/*
 * Base contract for turning a landmark index into a Point, optionally from the mirrored layout;
 * finalize only defers to Object.
 */
package app.gesture;

import android.graphics.Point;

import java.nio.FloatBuffer;

/**
 * 点解析器类
 * 用于解析特征点
 */
public abstract class PointResolver {

	/**
	 * 构造函数
	 */
	public PointResolver() {
	}

	public abstract Point resolve(FloatBuffer landmarks, int index, boolean reversed);

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

}
