// Stand-in for Firebase Remote Config, under the names the app calls: the server is not reached;
// a fetch completes with the values it was handed (in a test, by the test), none by default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.CompletedTask;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.concurrent.Executor;

public class FirebaseRemoteConfig {
    public static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public final ConfigCacheClient fetchedConfigsCache = new ConfigCacheClient();
    public final ConfigCacheClient activatedConfigsCache = new ConfigCacheClient();
    public final Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public CompletedTask<Void> fetch() {
        return new CompletedTask<Void>(null, null);
    }

    // fetched values newer than the active ones
    public static boolean isFetchedFresh(ConfigContainer fetched, ConfigContainer activated) {
        return activated == null || fetched.fetchTime > activated.fetchTime;
    }

    public String getString(String key) {
        ConfigContainer active = activatedConfigsCache.getBlocking();
        String value = active == null ? null : active.values.get(key);
        return value == null ? "" : value;
    }
}
