package app.call;

import android.os.RemoteException;

import d.f.b.d.k.a.km2;
import d.f.b.d.k.a.rk2;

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
        boolean interstitialLoaded;

        try {
            km2 adDelegate = this.activity.interstitialAd.a;
            Objects.requireNonNull(adDelegate);
            try {
                rk2 remoteAd = adDelegate.e;
                if (remoteAd != null) {
                    interstitialLoaded = remoteAd.v();
                } else {
                    interstitialLoaded = false;
                }
            } catch (RemoteException e2) {
                d.f.b.d.e.a_2.N3("#007 Could not call remote method.", e2);
                interstitialLoaded = false;
            }
            if (!interstitialLoaded && !this.activity.interstitialAd.a()) {
                d.f.b.d.a.e_2 adRequest = new d.f.b.d.a.e_2(new d.f.b.d.a.e_2.a_2(), null);
                this.activity.interstitialAd.b(adRequest);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            CrashReporter.recordException(th);
        }
    }
}
