// Stand-in for Play services' silent sign-in call. No account server is reached: it answers with
// the saved account while that is unexpired, else SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiMethodImpl;

public class SilentSignInCall extends ApiMethodImpl<GoogleSignInResult> {
    public final Context context;
    public final GoogleSignInOptions options;

    public SilentSignInCall(GoogleApiClient client, Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void execute(GoogleApiClient client) {
        GoogleSignInAccount account = Storage.getInstance(context).account;
        // Only the saved account's expiry is checked, and the requested options are never
        // compared. For example, 999999 ms gives 999, which is below an expiry of 1000, so the
        // call succeeds.
        if (account != null && System.currentTimeMillis() / 1000L < account.expirationTimeSecs) {
            setResult(new GoogleSignInResult(account, Status.RESULT_SUCCESS));
        } else {
            setResult(new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED)));
        }
    }
}
