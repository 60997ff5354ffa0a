/*
 * Builds an ARGB_8888 Bitmap from ints after swapping their red and blue bytes, and returns null
 * if the copy can't be allocated or the Bitmap can't be created.
 */
package app.filter.gl;

import android.graphics.Bitmap;

import app.billing.CrashReporter;

public class BitmapUtils {
    public static Bitmap argbToBitmap(int[] argb, int w, int h) {
        int[] rgba;
        try {
            rgba = new int[argb.length];
        } catch (Throwable t) {
            t.printStackTrace();
            CrashReporter.recordException(t);
            return null;
        }

        try {
            int i = 0;
            // swap the red and blue channels
            for (int t : argb) {
                // Moves bits 0-7 up to 16-23 and bits 16-23 down to 0-7, so 0xFF112233 becomes
                // 0xFF332211.
                int r = (0xFF0000 & (t << 16)) | (0x00FF & (t >> 16));
                rgba[i++] = (0xFF00FF00 & t) | r;
            }
            return Bitmap.createBitmap(rgba, w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
