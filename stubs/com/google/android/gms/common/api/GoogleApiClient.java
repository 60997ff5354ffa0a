// Stand-in for Play services' GoogleApiClient, under the names the app calls. A client built with
// a managing activity connects by itself: its callbacks hear onConnected, or onConnectionFailed
// when Play services are missing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInClientImpl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.internal.ApiMethodImpl;
import com.google.android.gms.common.api.internal.LifecycleActivity;

import java.util.ArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    public final SignInClientImpl signInClient;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public GoogleApiClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.signInClient = new SignInClientImpl(options);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the sign-in client for any key, unlike Play services, where each added API has its
     * own client.
     */
    public SignInClientImpl getClient(Object clientKey) {
        return signInClient;
    }

    // the call runs on the main thread
    public <T extends ApiMethodImpl<?>> T enqueue(final T call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                call.execute(GoogleApiClient.this);
            }
        });
        return call;
    }

    public void connect(final ArrayList<ConnectionCallbacks> connectionCallbacks, final ArrayList<OnConnectionFailedListener> failedListeners) {
        // The availability check only looks for the package and ignores the version passed, unlike
        // Play services, which reports an update as required for an older version.
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    for (ConnectionCallbacks callback : connectionCallbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(result));
                    }
                }
            }
        });
    }

    public static class Builder {
        public final Context context;
        public int autoManageClientId;
        // the listener of the managing activity
        public OnConnectionFailedListener autoManageListener;
        // the managing activity
        public LifecycleActivity lifecycleActivity;
        public final ArrayList<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<>();
        public final ArrayList<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        public GoogleSignInOptions options;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores which API is added and keeps only the last options, unlike Play services'
         * builder, which collects each API it is given.
         */
        public Builder addApi(Object api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, options);
            if (lifecycleActivity != null) {
                ArrayList<OnConnectionFailedListener> failed = new ArrayList<>(connectionFailedListeners);
                if (autoManageListener != null && !failed.contains(autoManageListener)) {
                    failed.add(autoManageListener);
                }
                client.connect(new ArrayList<>(connectionCallbacks), failed);
            }
            return client;
        }
    }
}
