// Stand-in for the Facebook SDK's LoginManager, under the names the app calls. The login screen is
// not rebuilt: logIn starts an activity for result with the action LOGIN_ACTION, and whoever
// answers it (the user's side; in a test, the test) returns RESULT_OK with the extras
// EXTRA_ACCESS_TOKEN, EXTRA_USER_ID and EXTRA_EXPIRES (epoch ms), or EXTRA_ERROR, or cancels.
package d.c.m0;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;

import d.c.FacebookCallback;
import d.c.FacebookException;
import d.c.l0.d_2;
import d.c.n;
import social.facebook.a_2;
import social.facebook.f_2;

public class s {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 64206;

    public final SharedPreferences a;

    public s(Context context) {
        a = context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    // getInstance; throws until the SDK is initialized
    public static s a() {
        return new s(n.getApplicationContext());
    }

    // registerCallback
    public void f(f_2 callbackManager, final FacebookCallback<LoginResult> callback) {
        ((d_2) callbackManager).a.put(REQUEST_CODE, new d_2.a_2() {
            @Override
            public boolean a(int resultCode, Intent data) {
                return onActivityResult(resultCode, data, callback);
            }
        });
    }

    public void logIn(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (error != null || token == null) {
            callback.onError(new FacebookException(error != null ? error : "Login returned no access token"));
            return true;
        }
        a_2 accessToken = new a_2(token, data.getStringExtra(EXTRA_USER_ID), data.getLongExtra(EXTRA_EXPIRES, 0L));
        a_2.e(accessToken);
        a.edit().putBoolean("express_login_allowed", true).apply();
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
