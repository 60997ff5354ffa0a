// Stand-in for Play services' sign-in helpers, under the names the app calls. The sign-in screen is
// not rebuilt: the intent has the action SIGN_IN_ACTION, and whoever answers it (the user's side;
// in a test, the test) returns the extras "googleSignInAccount" and "googleSignInStatus".
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.ClientPendingResult;
import com.google.android.gms.common.logging.Logger;

import org.json.JSONException;

public class SignInHelpers {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final Logger logger = new Logger("GoogleSignInCommon");

    public static Intent getSignInIntent(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent(SIGN_IN_ACTION);
        intent.setPackage(context.getPackageName());
        try {
            intent.putExtra("config", options.toJson());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return intent;
    }

    // forgets the saved account
    public static BasePendingResult<Status> signOut(GoogleApiClient client, Context context, boolean isLocal) {
        Storage.getInstance(context).clear();
        ClientPendingResult<Status> result = new ClientPendingResult<>(client);
        result.setResult(Status.RESULT_SUCCESS);
        return result;
    }
}
