// Stand-in for Play services' sign-in Storage: the last signed-in account and its options, kept
// in preferences as Play services keeps them. A sign-in elsewhere (in a test, the test) saves one
// with saveDefaultGoogleSignInAccount; sign-out clears it.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONException;

public class Storage {
    public final SharedPreferences prefs;
    public GoogleSignInAccount account;
    public GoogleSignInOptions options;

    public Storage(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        try {
            String savedAccount = prefs.getString("account", null);
            String savedOptions = prefs.getString("options", null);
            account = savedAccount == null ? null : GoogleSignInAccount.fromJson(savedAccount);
            options = savedOptions == null ? null : GoogleSignInOptions.fromJson(savedOptions);
        } catch (JSONException e) {
            account = null;
            options = null;
        }
    }

    /**
     * Builds a new Storage that rereads preferences on each call, unlike Play services, which
     * keeps one shared instance, so fields set on one instance are not seen by another.
     */
    public static Storage getInstance(Context context) {
        return new Storage(context.getApplicationContext());
    }

    public synchronized void saveDefaultGoogleSignInAccount(GoogleSignInAccount account, GoogleSignInOptions options) {
        try {
            SharedPreferences.Editor editor = prefs.edit().putString("account", account.toJson());
            editor.putString("options", options == null ? null : options.toJson()).commit();
            this.account = account;
            this.options = options;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void clear() {
        prefs.edit().clear().commit();
        account = null;
        options = null;
    }
}
