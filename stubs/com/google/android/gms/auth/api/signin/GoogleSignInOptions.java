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
    public static final Scope SCOPE_OPENID = new Scope("openid");
    public static final Scope SCOPE_EMAIL = new Scope("email");
    public static final Scope SCOPE_PROFILE = new Scope("profile");
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestProfile().build();

    public final ArrayList<Scope> scopes;
    public final Account account;
    public final boolean idTokenRequested;
    public final boolean forceCodeForRefreshToken;
    public final String serverClientId;

    public GoogleSignInOptions(Collection<Scope> scopes, Account account, boolean idTokenRequested, boolean forceCode, String serverClientId) {
        this.scopes = new ArrayList<>(scopes);
        this.account = account;
        this.idTokenRequested = idTokenRequested;
        this.forceCodeForRefreshToken = forceCode;
        this.serverClientId = serverClientId;
    }

    public ArrayList<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    public String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Scope scope : scopes) {
            array.put(scope.uri);
        }
        return new JSONObject().put("scopes", array).put("idTokenRequested", idTokenRequested).put("serverClientId", serverClientId).toString();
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

    public static class Builder {
        public final LinkedHashSet<Scope> scopes = new LinkedHashSet<>();
        public Account account;
        public boolean idTokenRequested;
        public String serverClientId;

        public Builder() {
            scopes.add(SCOPE_OPENID);
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            account = options.account;
            idTokenRequested = options.idTokenRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestProfile() {
            scopes.add(SCOPE_PROFILE);
            return this;
        }

        /**
         * Always passes false for the refresh-token code flag, unlike Play services, whose
         * requestServerAuthCode can set it.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, account, idTokenRequested, false, serverClientId);
        }
    }
}
