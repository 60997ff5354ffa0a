/*
 * Feeds one ARGB pixel frame to the detector on a worker thread. A frame of exactly 300 by 300 is
 * packed straight into the detector's shared inputBuffer and passed to runInference. Any other
 * size is first wrapped in a Bitmap and sent through detectBitmap, which is left to do the
 * scaling. Both paths take the detector id, score limits and needBitmap flag from the renderer,
 * not from this task.
 */
package app.detector;

import android.graphics.Bitmap;

import app.filter.gl.BitmapUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PixelUploadTask implements Runnable {
	public final int width;
	public final int height;
	public final int[] pixels;
	public final long timestamp;

	public final NudityDetector renderer;
	public final ObjectDetector.Listener listener;

	public PixelUploadTask(NudityDetector renderer, int width, int height, int[] pixels, long timestamp, ObjectDetector.Listener listener) {
		this.renderer = renderer;
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		this.timestamp = timestamp;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// Only this size skips the Bitmap step. For 300 by 300 that is 90,000 pixels, or
			// 270,000 bytes in the buffer.
			if (width == 300 && height == 300) {
				// copy the low three bytes of each pixel (B, G, R) into the input buffer
				ByteBuffer buffer = renderer.inputBuffer;
				((Buffer) buffer).rewind();
				for (int i = 0; i < pixels.length; i++) {
					int pixel = pixels[i];
					buffer.put((byte) (pixel & 0xff));
					buffer.put((byte) (pixel >> 8 & 0xff));
					buffer.put((byte) (pixel >> 16 & 0xff));
				}
				renderer.runInference(renderer.detectorId, null, renderer.inputBuffer, timestamp, renderer.minScore, renderer.thresholds, renderer.needBitmap, listener);
			} else {
				Bitmap bitmap = BitmapUtils.argbToBitmap(pixels, width, height);
				renderer.detectBitmap(renderer.detectorId, bitmap, timestamp, renderer.minScore, renderer.thresholds, renderer.needBitmap, listener);
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after success and after a caught Exception alike, so the renderer's pending
		// slot is freed either way.
		renderer.pendingTask = null;
	}
}
