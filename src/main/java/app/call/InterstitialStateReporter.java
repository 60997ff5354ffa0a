/*
 * Tells the page whether the main activity's interstitial ad is loaded by passing a literal true
 * or false to OnInterstitialAdReadyState.
 */
package app.call;

import vixr.bermuda.MainActivity;

public class InterstitialStateReporter implements Runnable {
    public final MainActivity activity;

    public InterstitialStateReporter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        boolean interstitialAdState = this.activity.interstitialAd.isLoaded();
        this.activity.runJavascript("AndroidHandler.OnInterstitialAdReadyState(" + interstitialAdState + ")");
    }
}
