// Stand-in for the Mobile Ads SDK's log.
package com.google.android.gms.ads.internal;

public class AdsLogger {
    public static void warn(String message, Throwable error) {
        android.util.Log.w("Ads", message, error);
    }
}
