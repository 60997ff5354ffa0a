// Stand-in for Play services' GoogleApiClient, under the names the app calls. A client built with
// a managing activity connects by itself: its callbacks hear onConnected, or onConnectionFailed
// when Play services are missing.
package d.f.b.d.g.l;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import d.f.b.d.d.a.d.d.SignInClientImpl;
import d.f.b.d.g.e_2;
import d.f.b.d.g.l.n.i_2;

public class d_2 {

    // ConnectionCallbacks
    public interface b_2 {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    // OnConnectionFailedListener
    public interface c_2 {
        void onConnectionFailed(d.f.b.d.g.b_2 result);
    }

    public final Context context;
    public final SignInClientImpl signInClient;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public d_2(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.signInClient = new SignInClientImpl(options);
    }

    // getContext
    public Context j() {
        return context;
    }

    // getClient
    public SignInClientImpl i(Object clientKey) {
        return signInClient;
    }

    // enqueue: the call runs on the main thread
    public <T extends d.f.b.d.g.l.n.d_2<?>> T g(final T call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                call.execute(d_2.this);
            }
        });
        return call;
    }

    public void connect(final ArrayList<b_2> connectionCallbacks, final ArrayList<c_2> failedListeners) {
        final int result = GoogleApiAvailability.d_5.d(context, e_2.a);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    for (b_2 callback : connectionCallbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    for (c_2 listener : failedListeners) {
                        listener.onConnectionFailed(new d.f.b.d.g.b_2(result));
                    }
                }
            }
        });
    }

    // Builder
    public static class a_2 {
        public final Context context;
        // clientId
        public int i;
        // the listener of the managing activity
        public c_2 j;
        // the managing activity
        public i_2 h;
        public final ArrayList<c_2> n = new ArrayList<>();
        public final ArrayList<b_2> o = new ArrayList<>();
        public GoogleSignInOptions options;

        public a_2(Context context) {
            this.context = context;
        }

        // addApi
        public a_2 a(Object api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        // build
        public d_2 b() {
            d_2 client = new d_2(context, options);
            if (h != null) {
                ArrayList<c_2> failed = new ArrayList<>(n);
                if (j != null && !failed.contains(j)) {
                    failed.add(j);
                }
                client.connect(new ArrayList<>(o), failed);
            }
            return client;
        }
    }
}
