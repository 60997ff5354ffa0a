// Stand-in for Braze's (Appboy's) in-app message manager: in-app messages are not fetched here; it
// takes the messages handed to it (in a test, by the test) and shows, holds and closes them with
// the listener as Braze does.
package com.appboy.ui.inappmessage;

import android.content.Context;
import android.view.View;

import java.util.Stack;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;

public class AppboyInAppMessageManager extends AppboyInAppMessageManagerBase {
    public static final AppboyInAppMessageManager instance = new AppboyInAppMessageManager();

    public Context context;
    // messages waiting to be shown, newest on top
    public final Stack<IInAppMessage> messages = new Stack<>();
    public IInAppMessage displayed;

    public static AppboyInAppMessageManager getInstance() {
        return instance;
    }

    public void ensureSubscribedToInAppMessageEvents(Context context) {
        this.context = context;
    }

    public void addInAppMessage(IInAppMessage message) {
        messages.push(message);
        requestDisplayInAppMessage();
    }

    // shows the newest waiting message unless the listener holds it back
    public boolean requestDisplayInAppMessage() {
        if (displayed != null || messages.isEmpty()) {
            return false;
        }
        IInAppMessage message = messages.pop();
        InAppMessageOperation operation = mCustomInAppMessageManagerListener.beforeInAppMessageDisplayed(message);
        if (operation == InAppMessageOperation.DISPLAY_LATER) {
            messages.push(message);
        }
        if (operation != InAppMessageOperation.DISPLAY_NOW) {
            return false;
        }
        displayed = message;
        View view = new View(context);
        mCustomInAppMessageManagerListener.beforeInAppMessageViewOpened(view, message);
        mCustomInAppMessageManagerListener.afterInAppMessageViewOpened(view, message);
        return true;
    }

    // the user taps a button of the shown message, which then closes unless the listener kept it
    public void clickButton(MessageButton button) {
        if (!mCustomInAppMessageManagerListener.onInAppMessageButtonClicked(displayed, button, new InAppMessageCloser())) {
            hideCurrentlyDisplayingInAppMessage(false);
        }
    }

    // dismissed: the user closed the message without a click
    public void hideCurrentlyDisplayingInAppMessage(boolean dismissed) {
        IInAppMessage message = displayed;
        displayed = null;
        if (dismissed) {
            mCustomInAppMessageManagerListener.onInAppMessageDismissed(message);
        }
        mCustomInAppMessageManagerListener.beforeInAppMessageViewClosed(null, message);
        mCustomInAppMessageManagerListener.afterInAppMessageViewClosed(message);
    }
}
