package app.call;

import vixr.bermuda.SplashFragment;

public class FragmentUpdateListener implements d.c.s.d_2 {
    public final SplashFragment fragment;

    public FragmentUpdateListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void a(d.c.w response) {
        this.fragment.signOutFacebook();
    }
}
