/*
 * Signs the splash fragment out of Facebook when the graph request completes; the response is not
 * inspected, so errors are handled the same way.
 */
package app.call;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import vixr.bermuda.SplashFragment;

public class FragmentUpdateListener implements GraphRequest.Callback {
    public final SplashFragment fragment;

    public FragmentUpdateListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        this.fragment.signOutFacebook();
    }
}
