// Stand-in for Braze's (Appboy's) in-app message listener interface.
package com.appboy.ui.inappmessage.listeners;

import android.view.View;

import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;

import d.b.i0.b_2;
import d.b.i0.o;

public interface IInAppMessageManagerListener {
    boolean onInAppMessageReceived(b_2 inAppMessage);

    InAppMessageOperation beforeInAppMessageDisplayed(b_2 inAppMessage);

    void beforeInAppMessageViewOpened(View inAppMessageView, b_2 inAppMessage);

    void afterInAppMessageViewOpened(View inAppMessageView, b_2 inAppMessage);

    void beforeInAppMessageViewClosed(View inAppMessageView, b_2 inAppMessage);

    void afterInAppMessageViewClosed(b_2 inAppMessage);

    boolean onInAppMessageClicked(b_2 inAppMessage, InAppMessageCloser inAppMessageCloser);

    boolean onInAppMessageButtonClicked(b_2 inAppMessage, o button, InAppMessageCloser inAppMessageCloser);

    void onInAppMessageDismissed(b_2 inAppMessage);
}
