// Stand-in for Play services' Logger.
package d.f.b.d.g.p;

import android.util.Log;

public class a_2 {
    public final String tag;

    public a_2(String tag) {
        this.tag = tag;
    }

    public void a(String message) {
        Log.d(tag, message);
    }
}
