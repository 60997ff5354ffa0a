// Stand-in for Braze's (Appboy's) in-app message listener interface.
package com.appboy.ui.inappmessage.listeners;

import android.view.View;

import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;

public interface IInAppMessageManagerListener {
    boolean onInAppMessageReceived(IInAppMessage inAppMessage);

    InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage);

    void beforeInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage);

    void afterInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage);

    void beforeInAppMessageViewClosed(View inAppMessageView, IInAppMessage inAppMessage);

    void afterInAppMessageViewClosed(IInAppMessage inAppMessage);

    boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser);

    boolean onInAppMessageButtonClicked(IInAppMessage inAppMessage, MessageButton button, InAppMessageCloser inAppMessageCloser);

    void onInAppMessageDismissed(IInAppMessage inAppMessage);
}
