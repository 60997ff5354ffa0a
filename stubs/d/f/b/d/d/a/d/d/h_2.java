// Stand-in for Play services' sign-in helpers, under the names the app calls. The sign-in screen is
// not rebuilt: the intent has the action SIGN_IN_ACTION, and whoever answers it (the user's side;
// in a test, the test) returns the extras "googleSignInAccount" and "googleSignInStatus".
package d.f.b.d.d.a.d.d;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import org.json.JSONException;

import d.f.b.d.g.l.d_2;
import d.f.b.d.g.l.g_2;

public class h_2 {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final d.f.b.d.g.p.a_2 a = new d.f.b.d.g.p.a_2("GoogleSignInCommon");

    // getSignInIntent
    public static Intent a(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent(SIGN_IN_ACTION);
        intent.setPackage(context.getPackageName());
        try {
            intent.putExtra("config", options.toJson());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return intent;
    }

    // signOut: forgets the saved account
    public static BasePendingResult<Status> b(d_2 client, Context context, boolean isLocal) {
        p.b(context).clear();
        g_2<Status> result = new g_2<>(client);
        result.a(Status.f);
        return result;
    }
}
