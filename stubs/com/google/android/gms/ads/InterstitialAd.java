// Stand-in for the Mobile Ads SDK's interstitial ad, under the names the app calls: an ad is
// loaded once the app has asked for one.
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.AdManager;
import com.google.android.gms.ads.internal.InterstitialAdDelegate;

public class InterstitialAd {
    public final InterstitialAdDelegate delegate = new InterstitialAdDelegate();

    public boolean isLoaded() {
        return delegate.adManager != null && delegate.adManager.loaded;
    }

    public void loadAd(AdRequest request) {
        delegate.adManager = new AdManager();
        delegate.adManager.loaded = true;
    }
}
