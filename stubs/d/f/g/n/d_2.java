// Stand-in for Firebase Crashlytics, under the names the app calls. Reports are not sent: they are
// kept in memory.
package d.f.g.n;

import d.f.g.n.e.k.k0;

public class d_2 {
    // core
    public final k0 a = new k0();
    public boolean collectionEnabled = false;

    // recordException
    public void a(Throwable throwable) {
        a.exceptions.add(throwable);
    }

    // setCrashlyticsCollectionEnabled
    public void b(boolean enabled) {
        collectionEnabled = enabled;
    }
}
