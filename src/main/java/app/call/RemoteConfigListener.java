/*
 * Handles completion of a Remote Config fetch. On success it activates the fetched values when
 * they are fresher than the activated ones, then passes the "turnserver" string to the activity's
 * WebRTC session. A failed task does nothing.
 */
package app.call;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.ActivationListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import vixr.bermuda.MainActivity;

public class RemoteConfigListener implements OnCompleteListener<Void> {
    public final MainActivity activity;
    public final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigListener(MainActivity mainActivity, FirebaseRemoteConfig remoteConfig) {
        this.activity = mainActivity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            FirebaseRemoteConfig config = this.remoteConfig;
            ConfigContainer fetched = config.fetchedConfigsCache.getBlocking();
            // Activates only when a fetched config exists and is fresh compared with the activated
            // one. The put completes asynchronously, and the activation listener runs on the
            // config's executor.
            if (fetched != null && FirebaseRemoteConfig.isFetchedFresh(fetched, config.activatedConfigsCache.getBlocking())) {
                config.activatedConfigsCache.put(fetched).addOnSuccessListener(config.executor, new ActivationListener(config));
            }
            WebRtcSession session = this.activity.webRtcManager;
            // Skipped when the activity has no WebRTC session.
            if (session != null) {
                session.setIceServers(config.getString("turnserver"));
            }
        }
    }
}
