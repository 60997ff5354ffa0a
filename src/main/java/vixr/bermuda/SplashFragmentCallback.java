package vixr.bermuda;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import app.call.ErrorDialogListener;
import d.c.m_2;
import d.c.s;
import d.c.w;

/**
 * The Facebook profile ("me") answer: it continues the login into the web app, or shows the error
 * in a dialog whose button closes the app.
 */
public class SplashFragmentCallback implements s.e_2 {
    public final SplashFragment fragment;

    public SplashFragmentCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(JSONObject object, w response) {
        m_2 error = response.getError();
        if (error != null) {
            if (!fragment.mainActivity.isFinishing()) {
                new AlertDialog.Builder(fragment.mainActivity)
                        .setMessage(error.a())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new ErrorDialogListener(this, error))
                        .show();
            }
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(object.toString());
            jsonObject.put("gender", object.optString("gender", ""));
            jsonObject.put("providerId", "facebook.com");
            jsonObject.put("accessToken", fragment.currentAccessToken.getToken());
        } catch (JSONException jex) {
            jex.printStackTrace();
            return;
        }
        fragment.setLoginButtonsVisibility(View.INVISIBLE);
        fragment.startWebView(jsonObject.toString(), "facebook.com");
    }
}
