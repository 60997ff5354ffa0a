// Stand-in for Play services' ApiMethodImpl: a call that a client runs and that sets its result.
package d.f.b.d.g.l.n;

import com.google.android.gms.common.api.internal.BasePendingResult;

import d.f.b.d.g.l.k_2;

public abstract class d_2<R extends k_2> extends BasePendingResult<R> {
    public abstract void execute(d.f.b.d.g.l.d_2 client);
}
