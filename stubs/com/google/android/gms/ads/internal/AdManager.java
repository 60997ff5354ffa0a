// Stand-in for the Mobile Ads SDK's ad manager, under the names the app calls: ads are not served
// here, and an asked-for ad is loaded at once.
package com.google.android.gms.ads.internal;

import android.os.RemoteException;

public class AdManager {
    public boolean loaded;

    public boolean isLoading() throws RemoteException {
        return !loaded;
    }
}
