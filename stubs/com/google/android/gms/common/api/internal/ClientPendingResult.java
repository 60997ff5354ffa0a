// Stand-in for a Play services pending result bound to a client.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public class ClientPendingResult<R extends Result> extends BasePendingResult<R> {
    public final GoogleApiClient client;

    public ClientPendingResult(GoogleApiClient client) {
        this.client = client;
    }
}
