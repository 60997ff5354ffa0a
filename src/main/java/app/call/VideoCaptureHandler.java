/*
 * Answers the page's screen capture and video-ready requests for one request id, with FilterHost
 * as the source. requestCapture registers this handler as frame listener with the wanted sizes.
 * onFrameCaptured encodes the next frame and resets targetWidth, so later frames are ignored until
 * the next request. requestVideoReady and onVideoReady pair up the same way through videoPending.
 */
package app.call;

import android.graphics.Bitmap;

import org.json.JSONObject;

import app.billing.CrashReporter;
import app.billing.ImageUtils;
import app.filter.gl.FilterHost;
import vixr.bermuda.MainActivity;

public class VideoCaptureHandler implements FilterHost.FrameListener, FilterHost.VideoListener {

	public FilterHost encoder = null;
	public MainActivity activity;
	public int requestId = -1;

	public VideoCaptureHandler(MainActivity a, FilterHost host, int requestId) {
		activity = a;
		encoder = host;
		this.requestId = requestId;
	}

	public boolean videoPending = false;

	public int targetWidth = -1;
	public int targetHeight = -1;

	public int smallWidth = -1;
	public int smallHeight = -1;

	public int quality = -1;

	/**
	 * A targetWidth of 0 keeps the bitmap's own size, and a targetHeight of 0 keeps its aspect
	 * ratio: 320 for a 1280x720 frame gives 320/1280*720 = 180. Quality outside 1 to 100 becomes
	 * 50. A thumbnail at quality 50 is added only when both small sizes are positive.
	 */
	@Override
	public synchronized void onFrameCaptured (Bitmap bitmap) {
		try {
			if (targetWidth >= 0) {
				int tw = targetWidth, th = targetHeight;
				if (targetWidth == 0) {
					tw = bitmap.getWidth();
					th = bitmap.getHeight();
				} else
				if (targetHeight == 0) {
					int bh = bitmap.getHeight();
					th = (int)(((float)targetWidth / bitmap.getWidth()) * bh);
				}
				if (quality <= 0 || quality > 100)
					quality = 50;
				int iw = bitmap.getWidth();
				int ih = bitmap.getHeight();
				String data = ImageUtils.encodeBitmapToDataUri(bitmap, tw, th, quality, null);
				String small_data = null;
				if (smallWidth > 0 && smallHeight > 0)
					small_data = ImageUtils.encodeBitmapToDataUri(bitmap, smallWidth, smallHeight, 50, null);
				JSONObject x = new JSONObject();
				x.put("normal", data);
				if (small_data != null)
					x.put("small", small_data);
				data = x.toString();
				if (data != null)
					activity.runJavascript("AndroidHandler.OnScreenCapture2(" + requestId + ", '" + data + "')");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.recordException(e);
		} finally {
			// Reset even after a failure, so a frame that could not be encoded does not leave the
			// request armed.
			targetWidth = -1;
		}
	}

	@Override
	public synchronized void onVideoReady() {
		if (!videoPending) return;
		try {
			activity.runJavascript("AndroidHandler.OnVideoReady(" + requestId + ")");
		}catch (Exception e){
			e.printStackTrace();
		}
		videoPending = false;
	}

	/**
	 * Each method here that locks the encoder does so while holding this handler's lock, keeping
	 * one lock order.
	 */
	public synchronized void cancelCapture() {
		synchronized(encoder) {
			encoder.frameListener = null;
			encoder.frameWidth = 0;
			encoder.frameHeight = 0;
			encoder.withSound = false;
		}
		targetWidth = -1;
	}

	public synchronized void cancelVideoReady() {
		synchronized(encoder) {
			encoder.videoListener = null;
		}
		videoPending = false;
	}

	public synchronized void requestCapture(int targetWidth, int targetHeight, int thumbWidth, int thumbHeight, boolean sound, int jpegQuality) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		smallWidth = thumbWidth;
		smallHeight = thumbHeight;
		quality = jpegQuality;
		synchronized(encoder) {
			encoder.frameListener = this;
			encoder.frameWidth = targetWidth;
			encoder.frameHeight = targetHeight;
			encoder.withSound = sound;
		}
	}

	public synchronized void requestVideoReady() {
		synchronized(encoder) {
			encoder.videoListener = this;
		}
		videoPending = true;
	}

}
