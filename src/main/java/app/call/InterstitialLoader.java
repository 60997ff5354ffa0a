/*
 * Requests a new interstitial ad for the main activity only when none is loading and none is
 * loaded, so repeated runs do not stack requests. The loading state comes from the delegate's ad
 * manager, and a RemoteException counts as not loading. Any throwable, including a missing
 * delegate, is printed and sent to the crash reporter instead of propagating.
 */
package app.call;

import android.os.RemoteException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.AdManager;
import com.google.android.gms.ads.internal.AdsLogger;
import com.google.android.gms.ads.internal.InterstitialAdDelegate;

import java.util.Objects;

import app.billing.CrashReporter;
import vixr.bermuda.MainActivity;

public class InterstitialLoader implements Runnable {
    public final  MainActivity activity;

    public InterstitialLoader(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        boolean interstitialLoading;

        try {
            InterstitialAdDelegate adDelegate = this.activity.interstitialAd.delegate;
            // A null delegate throws here at once, so the outer catch reports it.
            Objects.requireNonNull(adDelegate);
            try {
                AdManager remoteAd = adDelegate.adManager;
                if (remoteAd != null) {
                    interstitialLoading = remoteAd.isLoading();
                } else {
                    interstitialLoading = false;
                }
            } catch (RemoteException e2) {
                AdsLogger.warn("#007 Could not call remote method.", e2);
                interstitialLoading = false;
            }
            if (!interstitialLoading && !this.activity.interstitialAd.isLoaded()) {
                // The request comes from a fresh builder with no options set.
                AdRequest adRequest = new AdRequest(new AdRequest.Builder(), null);
                this.activity.interstitialAd.loadAd(adRequest);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            CrashReporter.recordException(th);
        }
    }
}
