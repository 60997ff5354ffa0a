// Stand-in for the Mobile Ads SDK's interstitial ad, under the names the app calls: an ad is
// loaded once the app has asked for one.
package com.google.android.gms.ads;

import d.f.b.d.a.e_2;
import d.f.b.d.k.a.km2;
import d.f.b.d.k.a.rk2;

public class InterstitialAd {
    public final km2 a = new km2();

    // isLoaded
    public boolean a() {
        return a.e != null && a.e.loaded;
    }

    // loadAd
    public void b(e_2 request) {
        a.e = new rk2();
        a.e.loaded = true;
    }
}
