// Stand-in for Play services' ApiMethodImpl: a call that a client runs and that sets its result.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public abstract class ApiMethodImpl<R extends Result> extends BasePendingResult<R> {
    public abstract void execute(GoogleApiClient client);
}
