package app.gesture;

import android.graphics.Point;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.FloatBuffer;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import app.filter.gl.FilterHost;
import app.filter.gl.YuvFrame;
import app.frame.FrameData;
import facetracker.FaceTracker;

/**
 * The face in a tile's video, frame by frame: its landmarks from the face tracker, the angles and
 * matrices that stickers are placed with, and the times the expressions asked for were last seen
 * (SystemClock.elapsedRealtime; Long.MAX_VALUE while armed).
 */
public class FaceSession extends BitmapPool {
	// expressions are tracked for the stickers that ask for them
	public static boolean expressionEnabled = true;

	public static class CachedMatrix extends FrameData {
		public boolean valid = false;
	}

	public HashMap<Expression.ExpressionType, Long> expressionTimes = new HashMap<>();
	public final Set<Expression.ExpressionType> expressionListener = EnumSet.noneOf(Expression.ExpressionType.class);
	public final Expression expression = new Expression();
	public final Object lock = new Object();
	public FrameData pitchMatrix = new CachedMatrix();
	public FrameData faceMatrix = new CachedMatrix();
	public FrameData rollMatrix = new CachedMatrix();
	public float[] tempMatrix = new float[16];
	public FloatBuffer landmarks = null;
	public long lastRotateTime = 0;
	public int rollAngle = 0;
	public PointResolver resolver = new LandmarkPointResolver();

	@Override
	public float getScore(boolean pure) {
		return hasFace ? 1.f : 0.f;
	}

	@Override
	public FloatBuffer getLandmarks(int faceIndex) {
		return faceIndex == 0 ? landmarks : null;
	}

	// a point of the 68-point face layout, in frame pixels
	@Override
	public Point getPoint(int index) {
		synchronized (lock) {
			return resolver.resolve(landmarks, index, false);
		}
	}

	float raw(int point, int axis) {
		return landmarks.get(point * 2 + axis);
	}

	// the yaw in degrees, from where the nose tip sits between the sides of the jaw
	@Override
	public float getAngle(boolean mirrored) {
		synchronized (lock) {
			if (landmarks == null) {
				return 0;
			}
			float ratio = (raw(67, 0) - raw(0, 0)) / (raw(32, 0) - raw(0, 0));
			float yaw = (ratio - 0.5f) * 90 * (mirrored ? -1 : 1);
			Matrix.setRotateM(tempMatrix, 0, yaw, 0f, 1f, 0f);
			faceMatrix.set(tempMatrix, 0);
			((CachedMatrix) faceMatrix).valid = true;
			return yaw;
		}
	}

	@Override
	public int computeState(FilterHost host, YuvFrame frame) {
		float[] found = FaceTracker.track(frame.width, frame.height);
		synchronized (lock) {
			width = frame.width;
			height = frame.height;
			rotation = frame.rotation;
			int displayRotation = host.activity.getWindowManager().getDefaultDisplay().getRotation();
			orientation = displayRotation == Surface.ROTATION_90 ? 90 : displayRotation == Surface.ROTATION_180 ? 180 : displayRotation == Surface.ROTATION_270 ? 270 : 0;
			((CachedMatrix) pitchMatrix).valid = false;
			((CachedMatrix) faceMatrix).valid = false;
			((CachedMatrix) rollMatrix).valid = false;
			resolver = new LandmarkPointResolver();
			frameCount++;
			hasFace = found != null;
			landmarks = found == null ? null : FloatBuffer.wrap(found);
			if (landmarks == null) {
				return 0;
			}
			// the nose tip's height between the eyes and the chin
			float eyes = (raw(93, 1) + raw(105, 1)) / 2;
			pitch = ((raw(67, 1) - eyes) / (raw(16, 1) - eyes) - 0.5f) * 90;
		}
		expression.landmarks = landmarks;
		synchronized (expressionListener) {
			for (Expression.ExpressionType type : expressionListener) {
				if (expression.isTriggered(type)) {
					synchronized (expressionTimes) {
						expressionTimes.put(type, SystemClock.elapsedRealtime());
					}
				}
			}
		}
		return 1;
	}

	// armed again once its animation has played
	public void resetExpression(Expression.ExpressionType type) {
		synchronized (expressionTimes) {
			expressionTimes.put(type, Long.MAX_VALUE);
		}
	}
}
