// Stand-in for androidx multidex's MultiDexApplication: one dex file here, nothing to install.
package b.r;

import android.app.Application;

public class b_2 extends Application {
}
