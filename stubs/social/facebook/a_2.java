// Stand-in for the Facebook SDK's AccessToken, under the names the app calls. The current token is
// kept in the SDK's preferences, as the SDK keeps it.
package social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import d.c.n;

public class a_2 {
    public final String token;
    public final String userId;
    // expiry, epoch ms
    public final long expires;

    public a_2(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static SharedPreferences storage() {
        return n.getApplicationContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    // getCurrentAccessToken
    public static a_2 b() {
        SharedPreferences prefs = storage();
        String token = prefs.getString("token", null);
        if (token == null) {
            return null;
        }
        return new a_2(token, prefs.getString("user_id", null), prefs.getLong("expires", 0L));
    }

    // setCurrentAccessToken; null clears it
    public static void e(a_2 accessToken) {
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

    // isExpired
    public boolean d() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }
}
