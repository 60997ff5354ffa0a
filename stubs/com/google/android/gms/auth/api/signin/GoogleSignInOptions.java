// Stand-in for Play services' GoogleSignInOptions, under the names the app calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class GoogleSignInOptions {
    // the scopes openid, email and profile
    public static final Scope l = new Scope("openid");
    public static final Scope m = new Scope("email");
    public static final Scope PROFILE = new Scope("profile");
    // DEFAULT_SIGN_IN
    public static final GoogleSignInOptions q = new a_2().b().a();

    public final ArrayList<Scope> scopes;
    // account
    public final Account d_5;
    // idTokenRequested
    public final boolean e;
    // forceCodeForRefreshToken
    public final boolean f;
    // serverClientId
    public final String h;

    public GoogleSignInOptions(Collection<Scope> scopes, Account account, boolean idTokenRequested, boolean forceCode, String serverClientId) {
        this.scopes = new ArrayList<>(scopes);
        this.d_5 = account;
        this.e = idTokenRequested;
        this.f = forceCode;
        this.h = serverClientId;
    }

    // getScopes
    public ArrayList<Scope> N0() {
        return new ArrayList<>(scopes);
    }

    public String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Scope scope : scopes) {
            array.put(scope.uri);
        }
        return new JSONObject().put("scopes", array).put("idTokenRequested", e).put("serverClientId", h).toString();
    }

    public static GoogleSignInOptions fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ArrayList<Scope> scopes = new ArrayList<>();
        JSONArray array = o.getJSONArray("scopes");
        for (int i = 0; i < array.length(); i++) {
            scopes.add(new Scope(array.getString(i)));
        }
        return new GoogleSignInOptions(scopes, null, o.getBoolean("idTokenRequested"), false, o.optString("serverClientId", null));
    }

    // Builder
    public static class a_2 {
        public final LinkedHashSet<Scope> a = new LinkedHashSet<>();
        public Account account;
        // requestIdToken
        public boolean d;
        // serverClientId
        public String e;

        public a_2() {
            a.add(l);
        }

        public a_2(GoogleSignInOptions options) {
            a.addAll(options.scopes);
            account = options.d_5;
            d = options.e;
            e = options.h;
        }

        // requestProfile
        public a_2 b() {
            a.add(PROFILE);
            return this;
        }

        // build
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(a, account, d, false, e);
        }
    }
}
