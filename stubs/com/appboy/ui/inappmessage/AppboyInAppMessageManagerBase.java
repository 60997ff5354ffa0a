// Stand-in for Braze's (Appboy's) in-app message manager base.
package com.appboy.ui.inappmessage;

import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

public class AppboyInAppMessageManagerBase {
    public static final String TAG = "AppboyInAppMessageManagerBase";

    public IInAppMessageManagerListener mCustomInAppMessageManagerListener;
}
