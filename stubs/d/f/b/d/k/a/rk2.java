// Stand-in for the Mobile Ads SDK's ad manager, under the names the app calls: ads are not served
// here, and an asked-for ad is loaded at once.
package d.f.b.d.k.a;

import android.os.RemoteException;

public class rk2 {
    public boolean loaded;

    // isLoading
    public boolean v() throws RemoteException {
        return !loaded;
    }
}
