package app.call;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import vixr.bermuda.SplashFragment;

public class GoogleLoginButtonListener implements View.OnClickListener {
    public final SplashFragment fragment;

    public GoogleLoginButtonListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onClick(View view) {
        SplashFragment.launchGoogleSignIn(this.fragment);
        FirebaseAnalytics firebaseAnalytics = this.fragment.mainActivity.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("google_login", null);
        }
    }
}
