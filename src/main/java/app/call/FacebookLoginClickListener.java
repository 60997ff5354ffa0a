/*
 * Starts the Facebook login for the splash fragment on a click, asking for the public profile and
 * gender permissions.
 */
package app.call;

import android.view.View;

import java.util.Arrays;

import com.facebook.login.LoginManager;
import vixr.bermuda.SplashFragment;

public class FacebookLoginClickListener implements View.OnClickListener {
    public final SplashFragment fragment;

    public FacebookLoginClickListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onClick(View view) {
        // the result comes back through the fragment's onActivityResult to LoginResultListener
        LoginManager.getInstance().logIn(this.fragment, Arrays.asList("public_profile", "user_gender"));
    }
}
