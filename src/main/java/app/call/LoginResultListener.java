package app.call;

import app.billing.CrashReporter;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import vixr.bermuda.SplashFragment;

/**
 * The Facebook login's result: a token fetches the profile, which continues the login. A cancel
 * or an error keeps the login view.
 */
public class LoginResultListener implements FacebookCallback<LoginResult> {
    public final SplashFragment fragment;

    public LoginResultListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        fragment.fetchFacebookProfile(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        CrashReporter.recordException(error);
    }
}
