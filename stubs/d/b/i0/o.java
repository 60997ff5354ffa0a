// Stand-in for Braze's (Appboy's) in-app message button, under the names the app calls.
package d.b.i0;

import android.net.Uri;

public class o {
    // the click uri
    public Uri f;
}
