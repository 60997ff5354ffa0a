/*
 * Connects the in-app message SDK's lifecycle callbacks to the main activity's web page. Messages
 * are held back until the page is ready. Open, button-click and close events go to page
 * JavaScript. An immersive message dismissed without a button press opens its last button's link
 * with a dismiss flag. The public fields carry state between callbacks:
 * beforeInAppMessageDisplayed clears pendingUri and buttonClicked for each new message,
 * onInAppMessageButtonClicked sets buttonClicked, onInAppMessageDismissed may fill pendingUri, and
 * afterInAppMessageViewClosed reads both. The link opens only when a message's dismiss callback
 * runs before its close callback.
 */
package app.inappmessage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.appboy.models.IInAppMessage;
import com.appboy.models.InAppMessageImmersiveBase;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

import java.util.List;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class InAppMessageListener implements IInAppMessageManagerListener {
  /**
   * Must already be true when beforeInAppMessageDisplayed runs for a message to show at once. That
   * method sets it back to false whenever the activity is missing or its page is not ready.
   */
  public boolean displayNow = false;
  public boolean displayLater = false;
  public Uri pendingUri = null;
  public boolean buttonClicked = false;
  public IInAppMessage currentMessage = null;

  // remembers the uri of the last button of an immersive message
  public void captureClickUri(IInAppMessage inAppMessage) {
    if (inAppMessage == null) {
      return;
    }
    // Only immersive messages with at least one button change pendingUri; any other message leaves the
    // value from beforeInAppMessageDisplayed, which is null.
    if (inAppMessage instanceof InAppMessageImmersiveBase) {
      final List<MessageButton> buttons = ((InAppMessageImmersiveBase) inAppMessage).messageButtons;
      if (buttons.isEmpty()) {
        return;
      }
      // With buttons A and B, pendingUri gets B's uri.
      MessageButton lastButton = buttons.get(buttons.size() - 1); // get last button
      pendingUri = lastButton.uri;
    }
  }

  // executed after message dismissed
  @Override
  public void afterInAppMessageViewClosed(IInAppMessage inAppMessage) {
    final MainActivity activity = MyApplication.getMainActivity();
    if (activity != null) {
      activity.runOrQueueJavascript("AndroidHandler.OnBrazeInAppMessageClosed()");
    }
    currentMessage = null;

    if (buttonClicked || pendingUri == null || activity == null) {
      // a button click was already handled, or no activity opens the link
      return;
    }

    // A uri with query a=1 becomes a=1&dismiss=true, because appendQueryParameter keeps the
    // existing parameters.
    Uri uri = pendingUri.buildUpon().appendQueryParameter("dismiss", "true").build();
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      uri.toString();
      // If no app handles the uri, ActivityNotFoundException is caught and the close still
      // completes.
      activity.startActivity(intent);
    } catch(ActivityNotFoundException e) {
      uri.toString();
    }
  }

  // display only once the page is ready, else ask to display later
  @Override
  public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
    final MainActivity activity = MyApplication.getMainActivity();
    // Reset for each message, so a click or link from the previous message does not carry into
    // this one.
    pendingUri = null;
    buttonClicked = false;

    if (activity == null || !activity.pageReady) {
      displayNow = false;
    }

    if (displayNow) {
      displayLater = false;
      return InAppMessageOperation.DISPLAY_NOW;
    } else {
      displayLater = true;
      return InAppMessageOperation.DISPLAY_LATER;
    }
  }

  @Override
  public void beforeInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage) {
    displayLater = false;
    // Held until afterInAppMessageViewClosed sets it back to null.
    currentMessage = inAppMessage;
    final MainActivity activity = MyApplication.getMainActivity();
    if (activity != null) {
      activity.runOrQueueJavascript("AndroidHandler.onBrazeInAppMessageOpened()");
    }
  }

  @Override
  public boolean onInAppMessageButtonClicked(IInAppMessage inAppMessage, MessageButton inAppMessageButton, InAppMessageCloser inAppMessageCloser) {
    final MainActivity activity = MyApplication.getMainActivity();

    boolean hasUri = false;
    // Only whether the button has a uri reaches the page, as true or false in the script call.
    Object clickUri = inAppMessageButton.uri;
    if (clickUri != null) {
      hasUri = true;
    }
    if (activity != null) {
      activity.runOrQueueJavascript("AndroidHandler.onBrazeInAppMessageButtonClicked(" + hasUri + ")");
    }

    buttonClicked = true;
    return false;
  }

  @Override
  public void onInAppMessageDismissed(IInAppMessage inAppMessage) {
    captureClickUri(inAppMessage);
  }

  @Override
  public void afterInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage) {
  }

  @Override
  public void beforeInAppMessageViewClosed(View inAppMessageView, IInAppMessage inAppMessage) {
  }

  @Override
  public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser) {
    return false;
  }

  @Override
  public boolean onInAppMessageReceived(IInAppMessage inAppMessage) {
    return false;
  }
}
