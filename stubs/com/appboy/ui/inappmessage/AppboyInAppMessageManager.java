// Stand-in for Braze's (Appboy's) in-app message manager: no messages arrive here; it keeps the
// listener and the context it was given.
package com.appboy.ui.inappmessage;

import android.content.Context;

public class AppboyInAppMessageManager extends AppboyInAppMessageManagerBase {
    public static final AppboyInAppMessageManager instance = new AppboyInAppMessageManager();

    public Context context;

    public static AppboyInAppMessageManager getInstance() {
        return instance;
    }

    public void ensureSubscribedToInAppMessageEvents(Context context) {
        this.context = context;
    }
}
