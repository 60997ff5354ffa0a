// Stand-in for androidx core's RoundedBitmapDrawable under its short names: a bitmap drawn with
// rounded corners of radius g through its shader.
package b.g.e.l;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public abstract class b_2 extends Drawable {
    public final Bitmap bitmap;
    // paint
    public final Paint d = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    // bitmap shader
    public final BitmapShader e;
    // corner radius
    public float g;

    public b_2(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.e = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        if (d.getShader() != null) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, Matrix.ScaleToFit.FILL);
            e.setLocalMatrix(matrix);
            canvas.drawRoundRect(bounds, g, g, d);
        } else {
            canvas.drawBitmap(bitmap, null, bounds, d);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        d.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        d.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
