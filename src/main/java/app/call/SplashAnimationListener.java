/*
 * Reacts only to the end of the login view's slide-out animation; start and repeat do nothing.
 */
package app.call;

import android.view.animation.Animation;

import vixr.bermuda.SplashFragment;

/**
 * Once the login view has slid out, its video stops and the loading screen slides in.
 */
public class SplashAnimationListener implements Animation.AnimationListener {
    public final SplashFragment fragment;

    public SplashAnimationListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.stopVideo();
        // If the page has already loaded, the loading screen is skipped and only the video stops.
        if (!fragment.mainActivity.pageReady) {
            fragment.mainActivity.loadingFragment.show(false);
            // "loading" is the label handed to the loading animation.
            fragment.mainActivity.loadingFragment.startLoadingAnimation("loading");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
