// Stand-in for Firebase Remote Config's activation step: once the fetched values are the active
// ones, the fetched cache is cleared.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

public class ActivationListener implements OnSuccessListener<ConfigContainer> {
    public final FirebaseRemoteConfig config;

    public ActivationListener(FirebaseRemoteConfig config) {
        this.config = config;
    }

    @Override
    public void onSuccess(ConfigContainer activated) {
        config.fetchedConfigsCache.container = null;
    }
}
