package m.a.inappmessage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

import d.b.i0.b_2;
import d.b.i0.l_2;
import d.b.i0.o;

import java.util.List;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

/**
 * Tracks display state across the in-app message manager callbacks and forwards open, button-click
 * and close events to the page's AndroidHandler JavaScript.
 */
public class InAppMessageListener implements IInAppMessageManagerListener {
  public boolean displayNow = false;
  public boolean displayLater = false;
  public Uri pendingUri = null;
  public boolean buttonClicked = false;
  public b_2 currentMessage = null;

  // remembers the uri of the last button of an immersive message
  public void captureClickUri(b_2 inAppMessage) {
    if (inAppMessage == null) {
      return;
    }
    // Only l_2 messages with at least one button change pendingUri; any other message leaves the
    // value from beforeInAppMessageDisplayed, which is null.
    if (inAppMessage instanceof l_2) {
      final List<o> buttons = ((l_2) inAppMessage).K;
      if (buttons.isEmpty()) {
        return;
      }
      o lastButton = buttons.get(buttons.size() - 1); // get last button
      pendingUri = lastButton.f;
    }
  }

  // executed after message dismissed
  @Override
  public void afterInAppMessageViewClosed(b_2 inAppMessage) {
    final MainActivity activity = MyApplication.getMainActivity();
    if (activity != null) {
      activity.runOrQueueJavascript("AndroidHandler.OnBrazeInAppMessageClosed()");
    }
    currentMessage = null;

    if (buttonClicked || pendingUri == null || activity == null) {
      // a button click was already handled, or no activity opens the link
      return;
    }

    Uri uri = pendingUri.buildUpon().appendQueryParameter("dismiss", "true").build();
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      uri.toString();
      activity.startActivity(intent);
    } catch(ActivityNotFoundException e) {
      uri.toString();
    }
  }

  // display only once the page is ready, else ask to display later
  @Override
  public InAppMessageOperation beforeInAppMessageDisplayed(b_2 inAppMessage) {
    final MainActivity activity = MyApplication.getMainActivity();
    // Reset for every message, so a uri or click from the previous message cannot trigger the
    // close handling of this one.
    pendingUri = null;
    buttonClicked = false;

    // Once the page is not ready, displayNow stays false until something else sets it back;
    // displayLater marks that a message is waiting.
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
  public void beforeInAppMessageViewOpened(View inAppMessageView, b_2 inAppMessage) {
    displayLater = false;
    currentMessage = inAppMessage;
    final MainActivity activity = MyApplication.getMainActivity();
    if (activity != null) {
      activity.runOrQueueJavascript("AndroidHandler.onBrazeInAppMessageOpened()");
    }
  }

  @Override
  public boolean onInAppMessageButtonClicked(b_2 inAppMessage, o inAppMessageButton, InAppMessageCloser inAppMessageCloser) {
    final MainActivity activity = MyApplication.getMainActivity();

    boolean hasUri = false;
    Object clickUri = inAppMessageButton.f;
    if (clickUri != null) {
      hasUri = true;
    }
    if (activity != null) {
      // hasUri is written into the script text, e.g. onBrazeInAppMessageButtonClicked(true).
      activity.runOrQueueJavascript("AndroidHandler.onBrazeInAppMessageButtonClicked(" + hasUri + ")");
    }

    // Makes afterInAppMessageViewClosed skip the dismiss uri; returning false leaves the click to
    // the default handling.
    buttonClicked = true;
    return false;
  }

  @Override
  public void onInAppMessageDismissed(b_2 inAppMessage) {
    // The uri kept here is opened by afterInAppMessageViewClosed only if no button was clicked.
    captureClickUri(inAppMessage);
  }

  @Override
  public void afterInAppMessageViewOpened(View inAppMessageView, b_2 inAppMessage) {
  }

  @Override
  public void beforeInAppMessageViewClosed(View inAppMessageView, b_2 inAppMessage) {
  }

  @Override
  public boolean onInAppMessageClicked(b_2 inAppMessage, InAppMessageCloser inAppMessageCloser) {
    return false;
  }

  @Override
  public boolean onInAppMessageReceived(b_2 inAppMessage) {
    return false;
  }
}
