// Stand-in for the Facebook SDK's LoginManager, under the names the app calls. The login screen is
// not rebuilt: logIn starts an activity for result with the action LOGIN_ACTION, and whoever
// answers it (the user's side; in a test, the test) returns RESULT_OK with the extras
// EXTRA_ACCESS_TOKEN, EXTRA_USER_ID and EXTRA_EXPIRES (epoch ms), or EXTRA_ERROR, or cancels.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 64206;

    public final SharedPreferences sharedPreferences;

    public LoginManager(Context context) {
        sharedPreferences = context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    // throws until the SDK is initialized
    public static LoginManager getInstance() {
        return new LoginManager(FacebookSdk.getApplicationContext());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).callbacks.put(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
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
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID), data.getLongExtra(EXTRA_EXPIRES, 0L));
        AccessToken.setCurrentAccessToken(accessToken);
        sharedPreferences.edit().putBoolean("express_login_allowed", true).apply();
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
