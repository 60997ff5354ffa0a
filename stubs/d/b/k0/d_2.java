// Stand-in for Braze's (Appboy's) logger.
package d.b.k0;

import android.util.Log;

public class d_2 {
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
