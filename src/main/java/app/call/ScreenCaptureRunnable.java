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


    public ScreenCaptureRunnable(MainActivity mainActivity, int i, int i2, int i3) {
        this.activity = mainActivity;
        this.width = i;
        this.height = i2;
        this.quality = i3;
    }

    @Override
    public void run() {
        try {
            View rootView = this.activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = null;
            try {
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
                            targetHeight = (screenshot.getHeight() * targetWidth) / screenshot.getWidth();
                        }
                        String encodeBitmapToDataUri = ImageUtils.encodeBitmapToDataUri(screenshot, targetWidth, targetHeight, quality, null);
                        activity.eventPending.set(false);
                        MainActivity mainActivity = activity;
                        mainActivity.runJavascript("javascript:AndroidHandler.OnCapturedScreen('" + encodeBitmapToDataUri + "')");
                    } catch (Throwable th) {
                        th.printStackTrace();
                        activity.eventPending.set(false);
                        MainActivity mainActivity = activity;
                        FileChooserCallback fileChooserCallback = mainActivity.webViewHolder;
                        if (fileChooserCallback != null) {
                            TextBuilder.evaluateJs(mainActivity, fileChooserCallback,"javascript:AndroidHandler.OnCapturedScreen(null)");
                        }
                    }
                }
            }.start();
        } catch (Throwable th2) {
            th2.printStackTrace();
            this.activity.eventPending.set(false);
            MainActivity mainActivity = this.activity;
            FileChooserCallback fileChooserCallback = mainActivity.webViewHolder;
            if (fileChooserCallback != null) {
                TextBuilder.evaluateJs(this.activity, fileChooserCallback,"javascript:AndroidHandler.OnCapturedScreen(null)");
            }
        }
    }
}
