// Stand-in for the Mobile Ads SDK's AdRequest and its builder, under the names the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    public AdRequest(Builder builder, Object unused) {
    }

    public static class Builder {
    }
}
