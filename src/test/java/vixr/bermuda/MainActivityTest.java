/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what it leaves behind:
 * the static foreground flags, scripts sent to the page, dialogs, the loading view, analytics
 * events and crash logs. Each test calls start() from the base class, and server files are put in
 * place before that call. Later steps call idle() or advance the main looper by a set time so that
 * posted work runs before the assertions. Scripts the activity sends to the WebView are read back
 * from the scripts list the tests use.
 */
package vixr.bermuda;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.billing.CrashReporter;
import app.call.WebViewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void foregroundFollowsTheActivity() {
        start();
        assertTrue(MyApplication.appForeground);
        assertTrue(MyApplication.wasForeground);
        // Leaving the activity must clear both flags, not only appForeground.
        leave();
        assertFalse(MyApplication.appForeground);
        assertFalse(MyApplication.wasForeground);
    }

    @Test
    public void permissionResultsWaitForThePageThenTheOverlayIsAsked() {
        start();
        googleLogin();
        // Two seconds of main-looper time let the activity make its permission request after the
        // login, so the last requested permissions can be read back.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result array reports the third permission as denied, though the shadow app now holds
        // every asked permission; the assertion below expects the manager to end with no denied
        // permissions.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_LOGIN_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.permissionManager.deniedPermissions.isEmpty());
        // The overlay prompt is taken to be the latest alert dialog, and only a substring of its
        // message is checked.
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(overlay).getMessage().toString().contains("Ibiza"));

        // the page hears of camera and microphone only once it is ready, in order
        assertFalse(scripts.stream().anyMatch(script -> script.startsWith("AndroidHandler.OnPermissionChanged")));
        // pageReady is called on a fresh bridge built around the activity, so its effect is
        // expected on the activity itself.
        new AndroidWebViewJavascriptInterface(activity).pageReady();
        idle();
        assertEquals(java.util.Arrays.asList("AndroidHandler.OnPermissionChanged(\"camera\", 1)", "AndroidHandler.OnPermissionChanged(\"mic\", 1)"),
                scripts.stream().filter(script -> script.startsWith("AndroidHandler.OnPermissionChanged")).collect(java.util.stream.Collectors.toList()));
        // Once the page is ready the queue is drained, and a new script runs at once instead of
        // being queued.
        assertTrue(activity.jsQueue.isEmpty());
        activity.runOrQueueJavascript("AndroidHandler.later()");
        idle();
        assertEquals("AndroidHandler.later()", lastScript());
    }

    @Test
    public void afterTheLoginViewTheLoadingScreenStaysUntilThePageIsReady() {
        start();
        googleLogin();
        // One second after the login the page has not reported ready, so the loading view must
        // still be visible.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View loading = activity.loadingFragment.getView();
        assertEquals(View.VISIBLE, loading.getVisibility());
        new AndroidWebViewJavascriptInterface(activity).pageReady();
        idle();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void aPageWithAnInvalidCertificateIsNotLoaded() {
        start();
        // The array lets the anonymous handler record a call to proceed(); cancel() does nothing.
        boolean[] proceeded = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        };
        WebView webView = ((WebViewManager) activity.webManager).webView;
        // The SslError argument is null, so the client is tested only through the handler and the
        // dialog that follows.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        // Even the positive button of the resulting dialog must not let the load proceed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(proceeded[0]);
    }

    @Test
    public void installConversionDataReachesAnalytics() {
        start();
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        // A null value sits in the map next to the status, and the conversion event must still
        // reach analytics.
        data.put("media_source", null);
        AppsFlyerLib.getInstance().conversionListener.onConversionDataSuccess(data);
        // The fake analytics instance keeps logged events in order, so the last one is the
        // conversion event.
        Pair<String, Bundle> event = FirebaseAnalytics.instance.events.get(FirebaseAnalytics.instance.events.size() - 1);
        assertEquals("af_install_conversion", event.first);
        assertEquals("Organic", event.second.getString("af_status"));
    }

    @Test
    public void aNewerServerVersionIsRecorded() throws Exception {
        // The version file is served before start() so that the check made on launch sees 99.
        server.files.put("/version", "99\n".getBytes());
        start();
        // waitFor retries until the crash log holds the line, so the test does not depend on when
        // the version response arrives.
        waitFor(() -> CrashReporter.crashlytics.core.controller.logs.stream().anyMatch(line -> line.contains("newer version 99")));
    }
}
