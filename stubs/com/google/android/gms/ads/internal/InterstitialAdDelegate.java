// Stand-in for the Mobile Ads SDK's interstitial delegate, under the names the app calls.
package com.google.android.gms.ads.internal;

public class InterstitialAdDelegate {
    // there once an ad was asked for
    public AdManager adManager;
}
