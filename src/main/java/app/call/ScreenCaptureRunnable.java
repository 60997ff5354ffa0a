/*
 * Captures the activity window as a bitmap and hands it to the page as a data URI through
 * OnCapturedScreen. The root view is drawn on the calling thread, while scaling and encoding run
 * on a new thread. The caller supplies width, height and quality. Failures clear the activity's
 * eventPending flag and, when a web view holder exists, send OnCapturedScreen(null).
 */
package app.call;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.billing.ImageUtils;
import app.util.TextBuilder;
import vixr.bermuda.MainActivity;

public class ScreenCaptureRunnable implements Runnable {
    public final int height;
    public final MainActivity activity;
    public final int quality;
    public final int width;


    public ScreenCaptureRunnable(MainActivity mainActivity, int width, int height, int quality) {
        this.activity = mainActivity;
        this.width = width;
        this.height = height;
        this.quality = quality;
    }

    @Override
    public void run() {
        try {
            View rootView = this.activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = null;
            try {
                // The bitmap is sized to the view's current layout. A zero-size view makes
                // createBitmap throw, which leaves bitmap null.
                bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                rootView.draw(new Canvas(bitmap));
            } catch (Throwable th) {
                th.printStackTrace();
                bitmap = null;
            }
            final Bitmap screenshot = bitmap;
            new Thread("captureScreenThread") {
                @Override
                public void run() {
                    try {
                        // A zero width keeps the original size, a zero height keeps the aspect ratio
                        int targetWidth = ScreenCaptureRunnable.this.width;
                        int targetHeight = ScreenCaptureRunnable.this.height;
                        if (targetWidth == 0) {
                            targetWidth = screenshot.getWidth();
                            targetHeight = screenshot.getHeight();
                        } else if (targetHeight == 0) {
                            // Multiplying before dividing keeps integer precision. For example, a
                            // 1080x1920 capture with width 540 gives height 1920*540/1080 = 960.
                            targetHeight = (screenshot.getHeight() * targetWidth) / screenshot.getWidth();
                        }
                        String dataUri = ImageUtils.encodeBitmapToDataUri(screenshot, targetWidth, targetHeight, quality, null);
                        // The flag is cleared before the result script runs; both error paths
                        // clear it as well.
                        activity.eventPending.set(false);
                        activity.runJavascript("javascript:AndroidHandler.OnCapturedScreen('" + dataUri + "')");
                    } catch (Throwable th) {
                        th.printStackTrace();
                        activity.eventPending.set(false);
                        WebViewHost host = activity.webViewHolder;
                        if (host != null) {
                            // The failure callback goes through TextBuilder.evaluateJs on the web
                            // view holder rather than through runJavascript.
                            TextBuilder.evaluateJs(activity, host, "javascript:AndroidHandler.OnCapturedScreen(null)");
                        }
                    }
                }
            }.start();
        } catch (Throwable th) {
            th.printStackTrace();
            this.activity.eventPending.set(false);
            WebViewHost host = this.activity.webViewHolder;
            if (host != null) {
                TextBuilder.evaluateJs(this.activity, host, "javascript:AndroidHandler.OnCapturedScreen(null)");
            }
        }
    }
}
