// Stand-in for Play services' GoogleSignInResult, under the names the app calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Lacks the isSuccess() of Play services' result, so callers read getStatus().
 */
public class GoogleSignInResult implements Result {
    public final Status status;
    public final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.signInAccount = account;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
