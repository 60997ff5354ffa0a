package app.call;

import android.view.View;

import java.util.Arrays;

import d.c.m0.s;
import vixr.bermuda.SplashFragment;

public class FacebookLoginClickListener implements View.OnClickListener {
    public final SplashFragment fragment;

    public FacebookLoginClickListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onClick(View view) {
        // the result comes back through the fragment's onActivityResult to LoginResultListener
        s.a().logIn(this.fragment, Arrays.asList("public_profile", "user_gender"));
    }
}
