// Stand-in for the Facebook SDK's adapter from a GraphJSONObjectCallback to a request Callback.
package social.facebook;

import d.c.s;
import d.c.w;

public class r implements s.d_2 {
    public final s.e_2 callback;

    public r(s.e_2 callback) {
        this.callback = callback;
    }

    @Override
    public void a(w response) {
        callback.a(response.getJSONObject(), response);
    }
}
