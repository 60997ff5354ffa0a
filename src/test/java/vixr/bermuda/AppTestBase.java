package vixr.bermuda;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.call.WebViewManager;
import com.google.android.gms.auth.api.signin.internal.SignInHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against a local server on a device with Play services.
 */
@Config(shadows = AppTestBase.RecordingWebView.class)
public abstract class AppTestBase {
    // every script that the page was given, in order
    static final java.util.List<String> scripts = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Override
        @Implementation
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    // the first script given to the page that starts with prefix, waiting for it
    String script(String prefix) throws InterruptedException {
        waitFor(() -> scripts.stream().anyMatch(script -> script.startsWith(prefix)));
        return scripts.stream().filter(script -> script.startsWith(prefix)).findFirst().get();
    }

    static final long HOUR = 3600_000L;

    public AppServer server;
    // the speech service, which Android runs when the app binds it
    com.google.cloud.android.speech.SpeechService speechService;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        speechService = runSpeechService();
        scripts.clear();
        AppServer.installPlayServices();
        // Android starts the manifest's providers with the app; Robolectric does not
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
    }

    // Android runs the speech service when the app binds it
    static com.google.cloud.android.speech.SpeechService runSpeechService() {
        com.google.cloud.android.speech.SpeechService service = Robolectric.buildService(com.google.cloud.android.speech.SpeechService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(
                RuntimeEnvironment.getApplication(), com.google.cloud.android.speech.SpeechService.class), service.onBind(null));
        return service;
    }

    @After
    public void tearDown() {
        server.close();
        // the process ends with its activity, so the process lifecycle starts afresh in the next test
        if (controller != null) {
            controller.close();
            shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // the app's singletons outlive a test
        app.call.DismissSender.instance = null;
        app.call.NotificationHelper.instance = null;
        app.call.LockScreenUtil.wakeLock = null;
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    // the user leaves the app: the process lifecycle reports it once the activity has been stopped a while
    void leave() {
        controller.pause().stop();
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
    }

    boolean loginViewShown() {
        SplashFragment splash = activity.splashFragment;
        return splash.rootView.getVisibility() == View.VISIBLE && activity.contentView.getVisibility() != View.VISIBLE
                && splash.facebookLoginButton.getVisibility() == View.VISIBLE
                && splash.googleLoginButton.getVisibility() == View.VISIBLE;
    }

    String loadedUrl() {
        WebView webView = ((WebViewManager) activity.webManager).webView;
        return shadowOf(webView).getLastLoadedUrl();
    }

    // the user answers the sign-in screen that the app started
    void answer(String action, int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    void googleLogin() {
        activity.splashFragment.googleLoginButton.performClick();
        Intent data = new Intent().putExtra("googleSignInAccount",
                new GoogleSignInAccount("g1", "a@b.c", "google-id-token", System.currentTimeMillis() / 1000 + 3600));
        answer(SignInHelpers.SIGN_IN_ACTION, SplashFragment.RC_SIGN_IN, Activity.RESULT_OK, data);
    }

    // waits for a worker thread's result, running what it posts to the main thread
    void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    AndroidWebViewJavascriptInterface bridge;

    // the page has loaded and calls the bridge
    void pageStarted() {
        start();
        bridge = (AndroidWebViewJavascriptInterface) shadowOf(((WebViewManager) activity.webManager).webView).getJavascriptInterface("MyAndroid");
        bridge.pageReady();
        idle();
    }

    String lastScript() {
        return shadowOf(((WebViewManager) activity.webManager).webView).getLastEvaluatedJavascript();
    }

    void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // Android answers the permission request that the app made last
    void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }
}
