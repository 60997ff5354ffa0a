// Stand-in for Play services' sign-in Storage: the last signed-in account and its options, kept
// in preferences as Play services keeps them. A sign-in elsewhere (in a test, the test) saves one
// with a(...); sign-out clears it.
package d.f.b.d.d.a.d.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONException;

public class p {
    public final SharedPreferences prefs;
    public GoogleSignInAccount b;
    public GoogleSignInOptions c;

    public p(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        try {
            String account = prefs.getString("account", null);
            String options = prefs.getString("options", null);
            b = account == null ? null : GoogleSignInAccount.fromJson(account);
            c = options == null ? null : GoogleSignInOptions.fromJson(options);
        } catch (JSONException e) {
            b = null;
            c = null;
        }
    }

    public static p b(Context context) {
        return new p(context.getApplicationContext());
    }

    // saveDefaultGoogleSignInAccount
    public synchronized void a(GoogleSignInAccount account, GoogleSignInOptions options) {
        try {
            SharedPreferences.Editor editor = prefs.edit().putString("account", account.toJson());
            editor.putString("options", options == null ? null : options.toJson()).commit();
            b = account;
            c = options;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void clear() {
        prefs.edit().clear().commit();
        b = null;
        c = null;
    }
}
