// Stand-in for the Facebook SDK's AccessToken, under the names the app calls. The current token is
// kept in the SDK's preferences, as the SDK keeps it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessToken {
    public final String token;
    public final String userId;
    // expiry, epoch ms
    public final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static SharedPreferences storage() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = storage();
        String token = prefs.getString("token", null);
        if (token == null) {
            return null;
        }
        return new AccessToken(token, prefs.getString("user_id", null), prefs.getLong("expires", 0L));
    }

    // null clears it
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = storage().edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.token)
                    .putString("user_id", accessToken.userId)
                    .putLong("expires", accessToken.expires);
        }
        editor.commit();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }
}
