/*
 * Runs on a worker thread to turn one data URI into a detection result. It decodes the URI, scaled
 * by ImageUtils toward 300 by 300, and passes the bitmap to NudityDetector.detectBitmap along with
 * the thresholds and listener given to the constructor. If decoding yields null or anything
 * throws, the listener still gets one notifyListener call with null results.
 */
package app.detector;

import android.graphics.Bitmap;

import app.billing.ImageUtils;

public class BitmapLoadTask implements Runnable {
	public final String path;

	public final NudityDetector renderer;
	public final int stickerId;
	public final long timestamp;
	public final ObjectDetector.Listener listener;
	public final float threshold;
	public final float[] thresholds;
	public final boolean needBitmap;

	public BitmapLoadTask(NudityDetector renderer, String uri, int stickerId, long timestamp, boolean needBitmap, ObjectDetector.Listener listener, float minScore, float[] thresholds) {
		this.renderer = renderer;
		this.path = uri;
		this.stickerId = stickerId;
		this.timestamp = timestamp;
		this.needBitmap = needBitmap;
		this.listener = listener;
		this.threshold = minScore;
		this.thresholds = thresholds;
	}

	@Override
	public void run() {
		try {
			Bitmap bitmap = ImageUtils.decodeScaledDataUri(path, 300, 300);

			if (bitmap != null) {
				renderer.detectBitmap(stickerId, bitmap, timestamp, threshold, thresholds, needBitmap, listener);
				// The decoded bitmap is owned by this task, so it is recycled once detectBitmap
				// returns.
				bitmap.recycle();
			} else {
				renderer.notifyListener(stickerId, null, null, timestamp, needBitmap, listener);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Reporting the failure to the listener keeps a caller that waits on this timestamp
			// from waiting forever.
			renderer.notifyListener(stickerId, null, null, timestamp, needBitmap, listener);
		}
	}
}
