// Stand-in for Play services' OptionalPendingResultImpl, under the names the app calls.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Result;

import java.util.concurrent.TimeUnit;

public class OptionalPendingResultImpl<R extends Result> {
    public final BasePendingResult<R> pendingResult;

    public OptionalPendingResultImpl(BasePendingResult<R> pendingResult) {
        this.pendingResult = pendingResult;
    }

    public boolean isDone() {
        return pendingResult.isReady();
    }

    public boolean isCanceled() {
        return pendingResult.isCanceled();
    }

    public R await(long time, TimeUnit unit) {
        return pendingResult.await(time, unit);
    }
}
