package app.call;

import d.f.g.a0.g_2;

import vixr.bermuda.MainActivity;

public class RemoteConfigListener implements d.f.b.d.r.d_2<Void> {
    public final MainActivity activity;
    public final g_2 dynamicLinks;

    public RemoteConfigListener(MainActivity mainActivity, g_2 remoteConfig) {
        this.activity = mainActivity;
        this.dynamicLinks = remoteConfig;
    }

    @Override
    public void a(d.f.b.d.r.i_2<Void> task) {
        if (task.q()) {
            g_2 config = this.dynamicLinks;
            d.f.g.a0.q.f_2 fetched = config.d_5.d();
            if (fetched != null && g_2.b(fetched, config.e.d())) {
                config.e.g(fetched).g(config.c, new d.f.g.a0.c_2(config));
            }
            WebRtcSession rtcCallManager = this.activity.webRtcManager;
            if (rtcCallManager != null) {
                rtcCallManager.setIceServers(this.dynamicLinks.a("turnserver"));
            }
        }
    }
}
