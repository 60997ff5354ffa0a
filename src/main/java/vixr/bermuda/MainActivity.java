/*
 * Hosts a web app in a WebView alongside native splash, loading and call fragments, and wires the
 * video call, audio, speech transcription, ads and analytics at creation. Scripts bound for the
 * page go through runOrQueueJavascript, which holds them in jsQueue until onPageReady flips
 * pageReady and replays them in order on the UI thread. Launch and new intents are routed by
 * handleIntent: an answer intent fills and shows the call screen, a chat intent becomes a queued
 * page call. Permission results are matched back to the waiting callbacks in permissionManager by
 * request code, and lifecycle callbacks pause or resume web timers and video capture.
 */
package vixr.bermuda;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.cloud.android.speech.SpeechService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ibizasama.R;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.call.AudioRecordErrorLogger;
import app.call.AudioRouter;
import app.call.CallReceiveClickListener;
import app.call.DeclineClickListener;
import app.call.ImageCaptureHandler;
import app.call.ImageProcessTask;
import app.call.InterstitialLoader;
import app.call.LocationResolver;
import app.call.LockScreenUtil;
import app.call.MainHandler;
import app.call.PauseTimersTask;
import app.call.PermissionManager;
import app.call.ProxyVideoSink;
import app.call.RemoteConfigListener;
import app.call.RestartRunnable;
import app.call.SpeechRecognizer;
import app.call.StorageBridge;
import app.call.VideoReleaser;
import app.call.WebRtcAudioErrorLogger;
import app.call.WebRtcSession;
import app.call.WebViewHost;
import app.call.WebViewManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.filter.gl.GlRenderer;
import app.inappmessage.InAppMessageListener;

/**
 * Hosts the web app's WebView and the native splash/login, loading and call screens.
 */
public class MainActivity extends Activity implements PermissionManager.PermissionCallback {

    /**
     * Chooses whether the call fragment is shown over the web view (TAB_CALL) or hidden
     * (TAB_WEBVIEW) in showTab.
     */
    public enum Tab {
        TAB_WEBVIEW,
        TAB_CALL
    }

    // the web app's root, without a trailing "/"
    public static String baseUrl = "https://www.app.example";
    // the root of the app's downloadable data
    public static String basePath = "https://www.app.example";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * destroying an older activity does not wipe a newer one's reference.
     */
    public static MainActivity instance = null;

    // request code of the login permissions that startWebView found missing
    public static final int REQUEST_LOGIN_PERMISSIONS = 3000;
    // request code of the web view's file chooser
    public static final int REQUEST_FILE_CHOOSER = 3002;
    // request codes of the permissions that the page asks for
    public static final int REQUEST_PAGE_PERMISSION = 3003;
    public static final int REQUEST_SAVE_IMAGE = 3006;

    /**
     * Holds the state that onRequestPermissionsResult consumes: deniedPermissions, the single
     * pendingCallback for the login request and pendingCallbacks keyed by other request codes.
     */
    public PermissionManager permissionManager;
    public StorageBridge storageBridge;
    public LocationResolver locationResolver;
    public ImageCaptureHandler imageCaptureHandler;
    public InterstitialAd interstitialAd;
    // draws the video tiles under the web view
    public GlRenderer glRenderer;
    // the video call, its audio routing and the local preview
    public WebRtcSession webRtcManager;
    public AudioRouter audioRouter;
    public ProxyVideoSink localVideoSink;
    // transcribes the call's microphone
    public SpeechRecognizer speechRecognizer;
    // a screenshot is being taken
    public final AtomicBoolean eventPending = new AtomicBoolean(false);
    // one WebViewManager under both names
    public WebViewHost webViewHolder;
    public WebViewHost webManager;

    public SplashFragment splashFragment;
    public CallFragment callFragment;
    public LoadingFragment loadingFragment;

    // the splash overlay, shown until the login view or the web app takes over
    public View contentView;

    public FirebaseAnalytics firebaseAnalytics;
    public ScreenTracker screenTracker;
    public LoadTimer loadTimer;
    public NetworkErrorHandler networkErrorHandler;

    /**
     * Switched to TAB_CALL by showIncomingCall when an answer intent arrives.
     */
    public Tab startTabId = Tab.TAB_WEBVIEW;
    /**
     * When true, the next showTab asks for the missing permissions and resets it, so the request
     * is made once.
     */
    public boolean beRequiredPermissions = false;
    /**
     * Until this is true, showIncomingCall does not call showTab, though it still calls
     * callFragment.showCall.
     */
    public boolean webStarted = false;
    /**
     * Written under the jsQueue lock in onPageReady and read under it in runOrQueueJavascript, so
     * no script can be queued after the queue is drained.
     */
    public boolean pageReady = false;
    public String callUid, callName, callCountry, callCity, callPhotoUrl;

    /**
     * Guarded by its own monitor; drained once by onPageReady.
     */
    public final ArrayList<String> jsQueue = new ArrayList<>();
    // the reasons that keep the screen on, one bit each
    public int keepScreenOnFlags = 0;

    // back pressed once: a second press within two seconds leaves
    public Toast exitToast;
    public boolean exitPending = false;
    /**
     * Receives message 0 two seconds after the first back press.
     */
    public MainHandler mainHandler;
    // pauses the web view's timers while the activity is stopped
    public final Handler stopHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked and cleared in onStart while holding stopHandler's monitor.
     */
    public boolean timersPaused = false;

    /**
     * Runs a script in the page on the UI thread.
     */
    public static class EvaluateJsRunnable implements Runnable {
        /**
         * Holder must be a WebViewManager, since run casts it; any other WebViewHost would throw
         * ClassCastException.
         */
        public final MainActivity activity;
        public final WebViewHost holder;
        public final String script;

        public EvaluateJsRunnable(MainActivity activity, WebViewHost holder, String script) {
            this.activity = activity;
            this.holder = holder;
            this.script = script;
        }

        @Override
        public void run() {
            // a "javascript:" prefix parses as a label, so scripts run with or without it
            ((WebViewManager) holder).webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Posts message 0 thirty seconds after the first page load starts.
     */
    public class LoadTimer {
        public boolean started = false;
        /**
         * Bound to the main looper, so handleMessage reads pageReady on the UI thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // the page did not report ready in time: resource errors stop the load from now on
                if (msg.what == 0) {
                    // Page ready before the message arrives gives enabled = false; still loading
                    // gives enabled = true.
                    networkErrorHandler.enabled = !pageReady;
                }
            }
        };
    }

    public static class NetworkErrorHandler {
        /**
         * Starts false and, in this class, is only changed by LoadTimer's message 0.
         */
        public boolean enabled = false;
    }

    /**
     * Reports which native screen is shown.
     */
    public class ScreenTracker {
        /**
         * Starts as TRUE, since the splash is the first thing shown.
         */
        public Boolean splashVisible = Boolean.TRUE;
        public String screenName = null;

        public void setSplashVisible(Boolean visible) {
            splashVisible = visible;
        }

        /**
         * Stores the name and logs a Firebase Analytics "screen_view" event with it under
         * "screen_name".
         */
        public void setScreenName(String name) {
            screenName = name;
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", name);
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any helper is built, so helpers created below can reach the activity
        // through it.
        instance = this;
        setContentView(R.layout.activity_main);
        contentView = findViewById(R.id.contentView);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        screenTracker = new ScreenTracker();
        loadTimer = new LoadTimer();
        networkErrorHandler = new NetworkErrorHandler();
        permissionManager = new PermissionManager(this);
        storageBridge = new StorageBridge(this, permissionManager);
        locationResolver = new LocationResolver(this);
        imageCaptureHandler = new ImageCaptureHandler(this, permissionManager);
        interstitialAd = new InterstitialAd();
        runOnUiThread(new InterstitialLoader(this));
        // Both fields refer to the same manager; the file chooser's results come back with
        // REQUEST_FILE_CHOOSER.
        webManager = webViewHolder = new WebViewManager(this, REQUEST_FILE_CHOOSER);
        mainHandler = new MainHandler(this);
        glRenderer = new GlRenderer(this, (GLSurfaceView) findViewById(R.id.glView));
        // Also stored in the static WebRtcSession.instance; activity must be set before the audio
        // module is built around the session's callbacks.
        webRtcManager = WebRtcSession.instance = new WebRtcSession();
        webRtcManager.activity = this;
        JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(this)
                .setSamplesReadyCallback(webRtcManager.samplesForwarder)
                .setAudioTrackErrorCallback(new WebRtcAudioErrorLogger(webRtcManager))
                .setAudioRecordErrorCallback(new AudioRecordErrorLogger(webRtcManager))
                .createAudioDeviceModule();
        // The factory is built with this audio module, so its samples forwarding and error loggers
        // apply to every call the factory makes.
        webRtcManager.factory = PeerConnectionFactory.builder().setAudioDeviceModule(audioDeviceModule).createPeerConnectionFactory();
        webRtcManager.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread");
        webRtcManager.mediaConstraints = new MediaConstraints();
        audioRouter = new AudioRouter(this);
        localVideoSink = new ProxyVideoSink();
        speechRecognizer = new SpeechRecognizer(this);
        // BIND_AUTO_CREATE starts the speech service if needed; the same connection is unbound in
        // onDestroy.
        bindService(new Intent(this, SpeechService.class), speechRecognizer.serviceConnection, BIND_AUTO_CREATE);
        // The recognizer becomes the session's samplesCallback.
        webRtcManager.samplesCallback = speechRecognizer;
        // the TURN servers come from remote config
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch().addOnCompleteListener(new RemoteConfigListener(this, remoteConfig));

        splashFragment = new SplashFragment();
        callFragment = new CallFragment();
        loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // The call fragment is added hidden and only shown by showTab(TAB_CALL).
        fragmentManager.beginTransaction()
                .add(R.id.callContainer, callFragment)
                .add(R.id.loadingContainer, loadingFragment)
                .add(R.id.splashContainer, splashFragment)
                .hide(callFragment)
                .commit();
        // Commits the transaction now, so the loading fragment's view exists for the animation
        // started on the next line.
        fragmentManager.executePendingTransactions();
        loadingFragment.startLoadingAnimation("splash");
    }

    // the fragments' views exist from here on
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the call fragment's views that showIncomingCall writes to
        // already exist.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        handleIntent(intent);
    }

    // a call or a chat that a push or a notification opened
    public void handleIntent(Intent intent) {
        // Any action other than answer or chat is ignored.
        if (Intent.ACTION_ANSWER.equals(intent.getAction())) {
            showIncomingCall(intent);
        } else if ("android.intent.action.CHAT".equals(intent.getAction())) {
            // JSONObject.quote turns the sender into a JavaScript string literal, e.g. ab"c
            // becomes "ab\"c", and a null sender becomes "".
            runOrQueueJavascript("AndroidHandler.OnOpenChat(" + JSONObject.quote(intent.getStringExtra("sender")) + ")");
        }
    }

    /**
     * Copies the caller's extras into the activity and the call fragment, wires the answer and
     * decline buttons, then brings the call screen up even over the lock screen.
     */
    public void showIncomingCall(Intent intent) {
        callUid = intent.getStringExtra("sender");
        callName = intent.getStringExtra("name");
        callCity = intent.getStringExtra("city");
        callCountry = intent.getStringExtra("country");
        callPhotoUrl = intent.getStringExtra("photoURL");
        startTabId = Tab.TAB_CALL;

        callFragment.callSessionId = intent.getStringExtra("finderId");
        callFragment.callerUid = intent.getStringExtra("token");
        callFragment.callRoomUid = callUid;
        callFragment.profileNameView.setText(callName);
        // Missing extras print as text, e.g. no city and no country give "null, null".
        callFragment.profileLocationView.setText(callCity + ", " + callCountry);
        if (callPhotoUrl != null) {
            // The photo loads on the shared thread pool rather than the UI thread.
            callFragment.new ImageLoadTask(callFragment.profileImageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callPhotoUrl);
        }
        callFragment.answerButton.setOnClickListener(new CallReceiveClickListener(callFragment, callFragment.callSessionId, callName));
        callFragment.declineButton.setOnClickListener(new DeclineClickListener(callFragment));

        // After the activity is allowed over the lock screen, any held wake lock is released and
        // dropped.
        LockScreenUtil.showOnLockScreen(this, true);
        if (LockScreenUtil.wakeLock != null) {
            if (LockScreenUtil.wakeLock.isHeld()) {
                LockScreenUtil.wakeLock.release();
            }
            LockScreenUtil.wakeLock = null;
        }
        if (webStarted) {
            showTab(Tab.TAB_CALL);
        }
        callFragment.showCall();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels a PauseTimersTask that onStop posted but has not yet run, so a quick stop and
        // start leaves the timers running.
        stopHandler.removeCallbacksAndMessages(null);
        synchronized (stopHandler) {
            if (timersPaused) {
                ((WebViewManager) webViewHolder).webView.resumeTimers();
                timersPaused = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted rather than run at once, so an onStart that follows can cancel it.
        stopHandler.post(new PauseTimersTask(this));
    }

    @Override
    public void onBackPressed() {
        // A second press while exitPending is still true closes the activity; the first only sets
        // it, shows the toast and posts message 0 to mainHandler after 2000 ms.
        if (exitPending) {
            finish();
            return;
        }
        exitPending = true;
        exitToast = Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT);
        exitToast.show();
        mainHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.wasForeground = true;
        // Capture is restarted on the session's executor only when a capturer exists, i.e. after
        // video has been started.
        if (webRtcManager.videoCapturer != null) {
            WebRtcSession.executor.execute(new RestartRunnable(webRtcManager));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.wasForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release runs on the same executor as the restart, off the UI thread.
        WebRtcSession.executor.execute(new VideoReleaser(webRtcManager));
        audioRouter.stop();
        unbindService(speechRecognizer.serviceConnection);
        glRenderer.release();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * May be called from any thread; the change is posted to the UI thread and skipped once the
     * activity is finishing.
     */
    public void showTab(final Tab tab) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (tab == Tab.TAB_CALL) {
                    // commitAllowingStateLoss avoids the exception a plain commit throws after the
                    // state has been saved.
                    getFragmentManager().beginTransaction().show(callFragment).commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().hide(callFragment).commitAllowingStateLoss();
                }
                if (beRequiredPermissions) {
                    requestRequiredPermissions();
                }
            }
        });
    }

    // asks for the permissions that startWebView found missing, else for the overlay permission
    public void requestRequiredPermissions() {
        // Cleared first, so a later showTab does not ask again.
        beRequiredPermissions = false;
        ArrayList<String> missing = permissionManager.deniedPermissions;
        // Runtime permissions take priority; the overlay permission is asked for only when none
        // are missing.
        if (missing.size() > 0) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_LOGIN_PERMISSIONS);
        } else if (!PermissionManager.canDrawOverlays()) {
            permissionManager.requestOverlayPermission();
        }
    }

    /**
     * Whatever the result, asks for the overlay permission if it is still not granted.
     */
    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        if (!PermissionManager.canDrawOverlays()) {
            permissionManager.requestOverlayPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only for a non-empty result with every entry granted, e.g. [GRANTED, DENIED] gives
        // false and an empty, cancelled result gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionManager.PermissionCallback callback;
        if (requestCode == REQUEST_LOGIN_PERMISSIONS) {
            // Bounded by both arrays, so a shorter results array cannot overrun.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                permissionManager.handlePermissionResult(permissions[i], grantResults[i]);
            }
            // The missing list is emptied and the single login callback is consumed, so it fires
            // at most once.
            permissionManager.deniedPermissions.clear();
            callback = permissionManager.pendingCallback;
            permissionManager.pendingCallback = null;
        } else {
            // the page hears of camera and microphone whoever asked
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                permissionManager.handlePermissionResult(permissions[i], grantResults[i]);
            }
            // Removing the callback makes each fire once; an unknown request code yields null and
            // nothing is called.
            callback = permissionManager.pendingCallbacks.remove(requestCode);
        }
        if (callback != null) {
            callback.onPermissionResult(requestCode, granted);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a picked photo or file, or the camera's photo in the temporary file
        if (requestCode == 1000 || requestCode == 1001 || requestCode == 1002) {
            if (resultCode != RESULT_OK) {
                if (requestCode == 1002) {
                    imageCaptureHandler.onFileChosen(null);
                } else {
                    imageCaptureHandler.sendImageUpdate(null);
                }
                return;
            }
            // For 1001 the camera wrote into tempImageFile, so the URI comes from that file rather
            // than from data.
            Uri uri = requestCode == 1001 ? Uri.fromFile(imageCaptureHandler.tempImageFile) : data.getData();
            // Decoding runs on a new thread to keep it off the UI thread.
            new Thread(new ImageProcessTask(imageCaptureHandler, uri, requestCode)).start();
            return;
        }
        // the sign-in and Play services results belong to the login screen
        if (splashFragment != null) {
            splashFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps one bit per reason and the window flag on while any bit is set; e.g. on(1) gives 1,
     * on(2) gives 3, off(1) gives 2 and keeps the screen on, off(2) gives 0 and clears it.
     */
    public void setKeepScreenOn(final int reason, final boolean on) {
        // Runs on the UI thread, so keepScreenOnFlags is only changed there and updates do not
        // race.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keepScreenOnFlags = on ? keepScreenOnFlags | reason : keepScreenOnFlags & ~reason;
                if (keepScreenOnFlags != 0) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    // may be called from any thread
    public void runJavascript(String script) {
        // With no holder the script is dropped.
        if (webViewHolder != null) {
            runOnUiThread(new EvaluateJsRunnable(this, webViewHolder, script));
        }
    }

    // scripts sent before the page is ready wait for it, in order
    public void runOrQueueJavascript(String script) {
        synchronized (jsQueue) {
            if (!pageReady) {
                jsQueue.add(script);
                return;
            }
        }
        // Runs outside the lock, once pageReady was seen as true.
        runJavascript(script);
    }

    // the page has loaded: queued scripts run and the loading screen leaves
    public void onPageReady() {
        // runJavascript only posts to the UI thread, so queued scripts run in queue order and
        // before any script posted after the lock is released.
        synchronized (jsQueue) {
            pageReady = true;
            for (String script : jsQueue) {
                runJavascript(script);
            }
            jsQueue.clear();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getView returns null if the loading fragment has no view, so the null check
                // avoids a crash.
                View loadingView = loadingFragment.getView();
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // in-app messages held until now are shown
                AppboyInAppMessageManager inAppMessageManager = AppboyInAppMessageManager.getInstance();
                // displayNow is set only when the in-app listener is an InAppMessageListener; the
                // display request is made either way.
                if (inAppMessageManager.mCustomInAppMessageManagerListener instanceof InAppMessageListener) {
                    ((InAppMessageListener) inAppMessageManager.mCustomInAppMessageManagerListener).displayNow = true;
                }
                inAppMessageManager.requestDisplayInAppMessage();
            }
        });
    }
}
