// Stand-in for Play services' LifecycleActivity: the activity that manages a client.
package d.f.b.d.g.l.n;

import android.app.Activity;

public class i_2 {
    public final Activity a;

    public i_2(Activity activity) {
        this.a = activity;
    }
}
