// Stand-in for FirebaseApp, under the names the app calls: its components hold the Crashlytics
// stand-in.
package d.f.g;

import android.content.Context;

public class d_2 {
    public static d_2 instance;

    public final Context context;
    // the component runtime
    public final Components d_5 = new Components();

    public d_2(Context context) {
        this.context = context;
    }

    // initializeApp
    public static synchronized d_2 g(Context context) {
        if (instance == null) {
            instance = new d_2(context.getApplicationContext());
        }
        return instance;
    }

    // getInstance
    public static synchronized d_2 c() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    // checkNotDeleted
    public void a() {
    }

    public static class Components {
        public final d.f.g.n.d_2 crashlytics = new d.f.g.n.d_2();

        // get
        public <T> T a(Class<T> type) {
            return type.isInstance(crashlytics) ? type.cast(crashlytics) : null;
        }
    }
}
