// Stand-in for Firebase Remote Config's ConfigCacheClient, under the names the app calls.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.CompletedTask;

public class ConfigCacheClient {
    public ConfigContainer container;

    public ConfigContainer getBlocking() {
        return container;
    }

    public CompletedTask<ConfigContainer> put(ConfigContainer values) {
        container = values;
        return new CompletedTask<ConfigContainer>(values, null);
    }
}
