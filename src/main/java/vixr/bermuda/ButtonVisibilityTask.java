/*
 * Sets one visibility value on the splash screen's login buttons when run;
 * setLoginButtonsVisibility posts it to the UI thread. The Facebook button changes if it exists,
 * and for Google the custom button changes, or the stock sign-in button when the custom one is
 * null.
 */
package vixr.bermuda;

import android.widget.Button;
import android.widget.FrameLayout;

public class ButtonVisibilityTask implements Runnable {

    public final SplashFragment splashFragment;
    public final int visibility;

    public ButtonVisibilityTask(SplashFragment splashFragment, int visibility) {
        this.splashFragment = splashFragment;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        Button facebookLoginButton = splashFragment.facebookLoginButton;
        if (facebookLoginButton != null)
            facebookLoginButton.setVisibility(visibility);

        Button googleLoginButton = splashFragment.googleLoginButton;
        if (googleLoginButton != null) {
            googleLoginButton.setVisibility(visibility);
        } else {
            FrameLayout googleLoginLayout = splashFragment.googleSignInButton;
            if (googleLoginLayout != null) {
                googleLoginLayout.setVisibility(visibility);
            }
        }
    }
}
