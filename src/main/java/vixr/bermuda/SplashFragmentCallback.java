/*
 * Handles the answer to the Facebook profile request. On an error it shows the message in a dialog
 * that can't be cancelled and stops there. Otherwise it copies the profile JSON, adds gender,
 * provider id and the current access token, hides the login buttons and passes the JSON to the
 * fragment's web view start.
 */
package vixr.bermuda;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import app.call.ErrorDialogListener;

/**
 * The Facebook profile ("me") answer: it continues the login into the web app, or shows the error
 * in a dialog whose button closes the app.
 */
public class SplashFragmentCallback implements GraphRequest.GraphJSONObjectCallback {
    public final SplashFragment fragment;

    public SplashFragmentCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            // A dialog can't be shown on a finishing activity's window, so in that case the error
            // is dropped.
            if (!fragment.mainActivity.isFinishing()) {
                new AlertDialog.Builder(fragment.mainActivity)
                        .setMessage(error.getErrorMessage())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new ErrorDialogListener(this, error))
                        .show();
            }
            // Returning here keeps a failed answer from ever reaching the web view start.
            return;
        }

        JSONObject jsonObject;
        try {
            // Re-parsing the text builds a copy, so the fields added below don't change the object
            // handed in.
            jsonObject = new JSONObject(object.toString());
            // The key is always present; it holds "" when the profile has no gender.
            jsonObject.put("gender", object.optString("gender", ""));
            jsonObject.put("providerId", "facebook.com");
            jsonObject.put("accessToken", fragment.currentAccessToken.getToken());
        } catch (JSONException jex) {
            jex.printStackTrace();
            // On a JSON error nothing continues, and the login buttons stay as they were.
            return;
        }
        fragment.setLoginButtonsVisibility(View.INVISIBLE);
        fragment.startWebView(jsonObject.toString(), "facebook.com");
    }
}
