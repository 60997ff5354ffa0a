/*
 * Robolectric tests for the pushes handled by MyFirebaseMessagingService and their effect on
 * MainActivity: call, cancel, dismiss and chat pushes, the new token, the keep-alive foreground
 * service, back presses and paused timers. Each push is built as a bundle of strings and passed to
 * a newly created service. The account u1 given in signedIn() is the one the call pushes are
 * addressed to. Results are read from the activity the application was asked to start, the
 * notification posted under id 0, the scripts handed to the page and the posts the test server
 * received.
 */
package vixr.bermuda;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.call.DismissSender;
import com.google.firebase.messaging.RemoteMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * Arguments are key and value pairs in order; an odd count throws on the missing value.
     */
    MyFirebaseMessagingService push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    void callPush(String finderId) {
        // A call from sender 42 to account u1, carrying the caller's token t1, name and place;
        // only the finder id changes between calls.
        push("fbUid", "u1", "type", "call", "sender", "42", "finderId", finderId, "token", "t1",
                "name", "Ann", "city", "Ibiza", "country", "Spain");
    }

    // signed in, the page ready and the account given: a call push reaches the call screen
    void showCall(String finderId) {
        callPush(finderId);
        // The call push starts an ACTION_ANSWER activity from the application, and the test
        // delivers that intent to the running activity with newIntent.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_ANSWER, answer.getAction());
        controller.newIntent(answer);
        idle();
        // Clearing the started activities means later checks of getNextStartedActivity see only
        // what comes after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    void signedIn() {
        start();
        googleLogin();
        AndroidWebViewJavascriptInterface bridge = new AndroidWebViewJavascriptInterface(activity);
        bridge.pageReady();
        // The account u1 is the fbUid that the pushes in these tests are sent to.
        bridge.setAccountId("u1");
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void aCallPushShowsTheCallScreenAndOtherPushesAreIgnored() {
        signedIn();
        // A push for another account must start nothing.
        push("fbUid", "someone-else", "type", "call", "sender", "7");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        showCall("f1");
        assertFalse(activity.callFragment.isHidden());
        assertEquals("Ann", activity.callFragment.profileNameView.getText().toString());
        assertEquals("Ibiza, Spain", activity.callFragment.profileLocationView.getText().toString());
        assertTrue(scripts.contains("AndroidHandler.OnCallShow(true)"));

        // a second call while one is active
        callPush("f2");
        // While the first call is shown, a second one starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inTheBackgroundACallIsANotificationAndItsCancelToo() {
        signedIn();
        // In the background the call becomes notification 0 instead of a started activity, and a
        // badge count broadcast is sent.
        leave();
        callPush("f1");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Incoming call", notification(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())));

        // The cancel for the same finder id replaces the text of notification 0 and leaves the
        // dismiss sender inactive.
        push("fbUid", "u1", "type", "cancel", "sender", "42", "finderId", "f1");
        assertEquals("The call was canceled", notification(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(DismissSender.getInstance().getActive());
    }

    @Test
    public void answerThenALaterCallIsDeclined() throws Exception {
        signedIn();
        showCall("f1");
        // Answering hides the call screen, tells the page it closed and stops the dismiss sender.
        activity.callFragment.answerButton.performClick();
        idle();
        assertTrue(scripts.contains("AndroidHandler.OnCallShow(false)"));
        assertTrue(activity.callFragment.isHidden());
        assertFalse(DismissSender.getInstance().getActive());

        showCall("f2");
        assertFalse(activity.callFragment.isHidden());
        activity.callFragment.declineButton.performClick();
        idle();
        assertTrue(activity.callFragment.isHidden());
        // Declining posts a dismiss to the caller's finder id f2 through /fcm/send; its fbUid
        // field carries the call's token t1.
        waitFor(() -> server.posts.stream().anyMatch(post -> post.startsWith("/fcm/send {\"to\":\"f2\"")
                && post.contains("\"fbUid\":\"t1\"") && post.contains("\"type\":\"dismiss\"")));
    }

    @Test
    public void anUnansweredCallIsMissedAndDismissed() throws Exception {
        signedIn();
        showCall("f1");
        // Thirty seconds without an answer turn the call into a missed call notification, tell the
        // page it was cancelled and lead to a post for f1.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Missed call", notification(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(scripts.contains("AndroidHandler.OnCallCanceled()"));
        assertTrue(activity.callFragment.isHidden());
        waitFor(() -> server.posts.stream().anyMatch(post -> post.contains("\"to\":\"f1\"")));

        // the caller hung up before: the page hears of it
        showCall("f3");
        // A dismiss push for the shown call reaches the page with its finder id.
        push("fbUid", "u1", "type", "dismiss", "sender", "42", "finderId", "f3");
        assertTrue(scripts.contains("AndroidHandler.OnCallDismiss('f3')"));
    }

    @Test
    public void aCancelPushEndsTheShownCall() {
        signedIn();
        showCall("f1");
        push("fbUid", "u1", "type", "cancel", "sender", "42", "finderId", "f1");
        idle();
        assertTrue(activity.callFragment.isHidden());
        assertTrue(scripts.contains("AndroidHandler.OnCallCanceled()"));
    }

    @Test
    public void aCallCancelledBeforeSignInIsNotOpenedBySignIn() {
        // an earlier session's account; the call's notification starts the app on the sign-in screen
        MyApplication.getPreferences().edit().putString("fbuid", "u1").commit();
        callPush("f1");
        // The ANSWER intent is taken from the notification's content intent and starts a new
        // activity, as a tap would.
        Intent answer = shadowOf(notification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_ANSWER, answer.getAction());
        controller = Robolectric.buildActivity(MainActivity.class, answer).setup();
        activity = controller.get();
        idle();
        assertTrue(loginViewShown());
        // The cancel arrives while the sign-in screen shows. After the login the call screen stays
        // hidden and the loaded URL has no calluid.
        push("fbUid", "u1", "type", "cancel", "sender", "42", "finderId", "f1");
        idle();
        googleLogin();
        assertTrue(activity.callFragment.isHidden());
        assertFalse(loadedUrl().contains("calluid"));
    }

    @Test
    public void aChatPushInTheBackgroundOpensThatChat() throws Exception {
        server.files.put("/pic.png", AppServer.image(0xFF00FF00));
        signedIn();
        leave();
        // The image URL points to the test server so the notification can carry its picture.
        push("fbUid", "u1", "type", "chat", "sender", "42", "body", "Hi", "image", server.url + "/pic.png");
        Notification notification = notification(0);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap is imitated by restarting the activity and handing it the notification's intent;
        // the page must then be told to open the chat with sender 42.
        controller.restart().resume().newIntent(tapped);
        idle();
        assertTrue(scripts.contains("AndroidHandler.OnOpenChat(\"42\")"));
    }

    @Test
    public void aNewTokenIsKept() {
        start();
        // push() with no pairs sends an empty message and returns the service whose onNewToken is
        // then called.
        push().onNewToken("tok");
        assertEquals("tok", androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("FBIID_TOKEN", null));
        assertEquals("tok", com.appsflyer.AppsFlyerLib.getInstance().uninstallToken);
    }

    // the keep-alive service as the app started it, past the services it bound
    Intent keepAliveStarted() {
        // Started services are taken in order, and any that are not BForegroundService are
        // skipped.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(BForegroundService.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return started;
    }

    @Test
    public void theKeepAliveServicePostsUntilStopped() throws Exception {
        start();
        AndroidWebViewJavascriptInterface bridge = new AndroidWebViewJavascriptInterface(activity);
        // IBIZA becomes the notification title, and the URL and body are what the service posts.
        // The looper is then advanced 50 ms before the post is awaited.
        bridge.startForegroundWork("IBIZA", "online", server.url + "/alive", "{\"id\":1}", 50);
        Intent started = keepAliveStarted();
        ServiceController<BForegroundService> service = Robolectric.buildService(BForegroundService.class, started).create().startCommand(0, 1);
        assertEquals("IBIZA", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(() -> server.posts.contains("/alive {\"id\":1}"));

        bridge.stopForegroundWork();
        Intent stop = keepAliveStarted();
        // The stop intent reaches the same service instance as a second start command, after which
        // it must have stopped itself.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // a request under way when the work stops is the last one
        int[] requests = {0};
        CountDownLatch stopped = new CountDownLatch(1);
        // Each /busy request is counted, and its answer is held until the latch is released or
        // five seconds pass.
        server.server.createContext("/busy", exchange -> {
            requests[0]++;
            try {
                stopped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        bridge.startForegroundWork("IBIZA", "online", server.url + "/busy", "{}", 50);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
        // With one request in flight, the work is stopped and the request released. The sleeps and
        // looper time give any further request room to start, yet the count must stay at one.
        waitFor(() -> requests[0] == 1);
        bridge.stopForegroundWork();
        stopped.countDown();
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(200);
        assertEquals(1, requests[0]);
    }

    @Test
    public void backTwiceLeavesAndTheFirstPressExpires() {
        start();
        // The first back press only shows a toast. After two seconds the pending exit expires, so
        // two more presses are needed to finish.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.exitPending);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timersPauseWhileStopped() {
        start();
        leave();
        idle();
        // Stopping the activity pauses the timers, and restart() resumes them.
        assertTrue(activity.timersPaused);
        controller.restart();
        assertFalse(activity.timersPaused);
    }
}
