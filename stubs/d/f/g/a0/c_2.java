// Stand-in for Firebase Remote Config's activation step: once the fetched values are the active
// ones, the fetched cache is cleared.
package d.f.g.a0;

import com.google.android.gms.tasks.OnSuccessListener;

import d.f.g.a0.q.f_2;

public class c_2 implements OnSuccessListener<f_2> {
    public final g_2 config;

    public c_2(g_2 config) {
        this.config = config;
    }

    @Override
    public void onSuccess(f_2 activated) {
        config.d_5.container = null;
    }
}
