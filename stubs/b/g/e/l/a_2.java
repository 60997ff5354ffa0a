// Stand-in for androidx core's RoundedBitmapDrawable factory product under its short name.
package b.g.e.l;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class a_2 extends b_2 {
    public a_2(Resources res, Bitmap bitmap) {
        super(bitmap);
    }
}
