/*
 * Checks how Braze in-app messages reach the page: a message added to the shared manager waits
 * until the page reports ready, and is then displayed while the page is told through
 * AndroidHandler scripts. Each test empties the manager's queue and displayed message, because
 * getInstance returns a shared instance, and gives the message one button with a link.
 */
package vixr.bermuda;

import android.content.Intent;
import android.net.Uri;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.appboy.models.InAppMessageImmersiveBase;
import com.appboy.models.MessageButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest extends AppTestBase {
    final AppboyInAppMessageManager manager = AppboyInAppMessageManager.getInstance();
    InAppMessageImmersiveBase message = new InAppMessageImmersiveBase();
    MessageButton button = new MessageButton();

    @Before
    public void noMessages() {
        manager.messages.clear();
        manager.displayed = null;
        button.uri = Uri.parse("https://offers.app.example/spring");
        message.messageButtons.add(button);
    }

    // a message that came before the page was ready shows once it is
    void shown() {
        start();
        manager.addInAppMessage(message);
        assertNull(manager.displayed);
        // pageReady is what releases the held message for display.
        new AndroidWebViewJavascriptInterface(activity).pageReady();
        idle();
        assertSame(message, manager.displayed);
        assertTrue(scripts.contains("AndroidHandler.onBrazeInAppMessageOpened()"));
    }

    @Test
    public void aMessageWaitsForThePage() {
        shown();
    }

    @Test
    public void aButtonClickIsToldAndClosingOpensNothing() {
        shown();
        // A click reports true to the page and closes the message, and no activity is expected to
        // start because a button was used.
        manager.clickButton(button);
        idle();
        assertTrue(scripts.contains("AndroidHandler.onBrazeInAppMessageButtonClicked(true)"));
        assertEquals("AndroidHandler.OnBrazeInAppMessageClosed()", lastScript());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void closingWithoutAClickOpensTheLastButtonsLink() {
        shown();
        // Closing without a click opens the last button's link with dismiss=true added as a query
        // parameter.
        manager.hideCurrentlyDisplayingInAppMessage(true);
        idle();
        assertEquals("AndroidHandler.OnBrazeInAppMessageClosed()", lastScript());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://offers.app.example/spring?dismiss=true", opened.getDataString());
    }

    @Test
    public void aMessageWithNoActivityIsHeld() {
        // With both activity references cleared, the message has nowhere to show and stays in the
        // queue.
        MyApplication.mainActivity = null;
        MainActivity.instance = null;
        manager.addInAppMessage(message);
        assertNull(manager.displayed);
        assertFalse(manager.messages.isEmpty());
    }
}
