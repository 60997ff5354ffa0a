// Stand-in for Firebase Remote Config's ConfigCacheClient, under the names the app calls.
package d.f.g.a0.q;

import d.f.b.d.r.f0;

public class e_2 {
    public f_2 container;

    // get
    public f_2 d() {
        return container;
    }

    // put
    public f0<f_2> g(f_2 values) {
        container = values;
        return new f0<f_2>(values, null);
    }
}
