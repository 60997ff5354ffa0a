// Stand-in for the Mobile Ads SDK's interstitial delegate, under the names the app calls.
package d.f.b.d.k.a;

public class km2 {
    // the ad manager, there once an ad was asked for
    public rk2 e;
}
