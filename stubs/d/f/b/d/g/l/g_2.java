// Stand-in for a Play services pending result bound to a client.
package d.f.b.d.g.l;

import com.google.android.gms.common.api.internal.BasePendingResult;

public class g_2<R extends k_2> extends BasePendingResult<R> {
    public final d_2 client;

    public g_2(d_2 client) {
        this.client = client;
    }
}
