// Stand-in for Play services' OptionalPendingResultImpl, under the names the app calls.
package d.f.b.d.g.l.n;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.concurrent.TimeUnit;

import d.f.b.d.g.l.k_2;

public class n<R extends k_2> {
    public final BasePendingResult<R> a;

    public n(BasePendingResult<R> pendingResult) {
        this.a = pendingResult;
    }

    // isDone
    public boolean f() {
        return a.f();
    }

    // isCanceled
    public boolean e() {
        return a.e();
    }

    // get
    public R c(long time, TimeUnit unit) {
        return a.c(time, unit);
    }
}
