/*
 * Runs the login splash screen. onCreateView builds the Facebook and Google buttons, the terms
 * text and an auto-managed Google API client; the first onResume then tries a saved Facebook token
 * and, if that fails, a silent Google sign-in. A successful Google sign-in passes a login JSON to
 * startWebView, which stores it with the provider id on MyApplication, checks permissions,
 * schedules the start tab and loads the base URL in the activity's web view. A failed silent
 * sign-in shows the login view instead, with the buttons, a downloaded background and the video.
 * The public flags are shared with helper classes that receive this fragment and with worker
 * threads, and several blocks lock on the fragment.
 */
package vixr.bermuda;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHelpers;
import com.google.android.gms.auth.api.signin.internal.SilentSignInCall;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiMethodImpl;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.ClientPendingResult;
import com.google.android.gms.common.api.internal.LifecycleActivity;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphJSONObjectCallbackAdapter;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;

import app.billing.BitmapFetcher;
import app.billing.CrashReporter;
import app.billing.TlsSocketFactory;
import app.call.FacebookLoginClickListener;
import app.call.GoogleLoginClickListener;
import app.call.LoginResultListener;
import app.call.LoginVideoLoader;
import app.call.NoOpUrlTransformFilter;
import app.call.PermissionManager;
import app.call.PlayServicesCancelListener;
import app.call.ShowStartTabTask;
import app.call.SplashAnimationListener;
import app.call.VersionCheckThread;
import app.call.WebViewManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the interactive Google sign-in activity; onActivityResult sends results
     * with this code to handleGoogleSignInResult with isSilentMode false.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Request code given to the Play Services error dialog; a result with this code makes
     * onActivityResult report and finish the activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1011;

    // current google play service status
    public static int playServicesResult = -1;

    /**
     * Set from getActivity() in onCreate; most methods dereference it, so they depend on onCreate
     * having run.
     */
    public MainActivity mainActivity = null;

    // true after onResume has been called
    public boolean resumed = false;

    // true once the automatic login has been attempted
    public boolean autoLoginAttempted = false;

    // time of the first onResume call
    public long startTime = 0L;

    // true once the Facebook SDK has been initialized
    public boolean facebookSdkInitialized = false;

    // true if a Google silent sign-in is wanted
    public boolean silentSignInPending = false;

    // facebook callback
    public CallbackManager callbackManager;

    // facebook access token
    public AccessToken currentAccessToken = null;

    // true once the GoogleApiClient has connected
    public boolean googleConnected = false;

    // true once the Google silent sign-in has been started
    public boolean silentSignInStarted = false;

    // true after a successful Google sign-in, until the sign-out completes
    public boolean googleSignInPending = false;

    /**
     * Built in onCreateView with the sign-in API and this fragment as connection and failure
     * listener; silentSignIn, signOutGoogle and launchGoogleSignIn all read it, and it stays null
     * if building it threw.
     */
    public GoogleApiClient googleApiClient;

    /**
     * Set to null when its setup in onCreateView throws, which is why ButtonVisibilityTask checks
     * it before use.
     */
    public Button facebookLoginButton;
    public Button googleLoginButton;
    /**
     * Stock button used only when the custom googleLoginButton setup threw; it is null otherwise.
     */
    public SignInButton googleSignInButton;

    // true when the login view was shown after a failed silent sign-in
    public boolean silentMode = false;

    // this view is shown when the activity is initialized. and will remain till the
    // web page is loaded and displayed.
    public View rootView = null;

    // this view contains backgound video
    public VideoView splashVideoView = null;

    public String cachedUrl = null;

    // video is Playing or not
    public boolean videoPlaying = false;

    public boolean videoReady = false;

    // splash image layout for video
    public FrameLayout splashImageLayout = null;

    // this view will be shown with video is loading.
    // so that the user see some background if the video can't load properly
    public ImageView splashImageView = null;

    // mark if splash has been shown
    public boolean splashShown;

    /**
     * Chooses the sign-out from MyApplication.sessionId, the provider id that startWebView stores;
     * null or any value other than the two provider ids does nothing.
     */
    public void signOutProvider(String providerId) {
        // check current provider is google or facebook, then invoke specific signOutFunction
        String pid = MyApplication.sessionId;
        if (pid == null) {
            return;
        }
        if (pid.equals("facebook.com")) {
            signOutFacebook();
        } else if (pid.equals("google.com")) {
            signOutGoogle();
        }
    }

    /**
     * Clears the SDK's current token and profile, then writes express_login_allowed as false into
     * the LoginManager's shared preferences; apply() saves that asynchronously.
     */
    public void signOutFacebook() {
        LoginManager loginManager = LoginManager.getInstance();
        // clear the current access token and profile
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        SharedPreferences.Editor editor = loginManager.sharedPreferences.edit();
        editor.putBoolean("express_login_allowed", false);
        editor.apply();
    }

    public void signOutGoogle() {
        // only sign out after a successful Google sign-in
        if (!googleSignInPending) return;

        // Failures, such as googleApiClient being null after onCreateView could not build it, are
        // only printed; the flag stays true until the callback runs.
        try {
            GoogleApiClient client = googleApiClient;
            // Google sign out, the result only resets the flag
            SignInHelpers.signOut(client, client.getContext(), false).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    googleSignInPending = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works at most once per fragment: it returns until both a silent sign-in is requested and the
     * client has connected, and it sets silentSignInStarted before doing any work, so the second
     * of onResume and onConnected is the one that starts it.
     */
    public void silentSignIn() {
        if (!silentSignInPending) {
            return;
        }

        if (!googleConnected) {
            return;
        }

        // check if we hadn't invoked silentSignIn()
        if (silentSignInStarted) {
            return;
        }
        silentSignInStarted = true;
        GoogleApiClient client = googleApiClient;
        Context context = client.getContext();
        // These are the options registered for Auth.GOOGLE_SIGN_IN_API when the client was built
        // in onCreateView.
        GoogleSignInOptions options = client.getClient(Auth.SIGN_IN_CLIENT_KEY).signInOptions;
        SignInHelpers.logger.d("silentSignIn()");
        SignInHelpers.logger.d("getEligibleSavedSignInResult()");
        Objects.requireNonNull(options, "null reference");
        // The options last saved on the device are read while holding the Storage instance's lock.
        Storage optionsStorage = Storage.getInstance(context);
        GoogleSignInOptions savedOptions;
        synchronized (optionsStorage) {
            savedOptions = optionsStorage.options;
        }
        GoogleSignInResult savedResult = null;
        // reuse the saved sign-in when its options cover the requested ones
        if (savedOptions != null) {
            Account savedAccount = savedOptions.account;
            Account account = options.account;
            // Reuse requires four things. Both accounts must be equal, and both null also counts
            // as equal. options.forceCodeForRefreshToken must be false. If options.idTokenRequested
            // is set, the saved options must also have it and the same serverClientId. Every
            // requested scope must be among the saved ones; the HashSet copies ignore order and
            // duplicates.
            if ((savedAccount == null ? account == null : savedAccount.equals(account)) && !options.forceCodeForRefreshToken
                    && (!options.idTokenRequested || savedOptions.idTokenRequested && Objects.equals(options.serverClientId, savedOptions.serverClientId))
                    && new HashSet<>(savedOptions.getScopes()).containsAll(new HashSet<>(options.getScopes()))) {
                // Same Storage singleton; the saved account is read under its lock as well.
                Storage accountStorage = Storage.getInstance(context);
                GoogleSignInAccount savedSignInAccount;
                synchronized (accountStorage) {
                    savedSignInAccount = accountStorage.account;
                }
                // the saved account must not expire within the next five minutes
                if (savedSignInAccount != null
                        && System.currentTimeMillis() / 1000L < savedSignInAccount.expirationTimeSecs - 300L) {
                    // Example: with expirationTimeSecs 10,000 the saved account is reused while
                    // the current second is below 9,700; from 9,700 on the code falls through to a
                    // network sign-in.
                    savedResult = new GoogleSignInResult(savedSignInAccount, Status.RESULT_SUCCESS);
                }
            }
        }
        OptionalPendingResultImpl opr;
        // A reusable saved result is wrapped in a pending result that is already complete;
        // otherwise a SilentSignInCall is queued on the connected client and its pending result is
        // wrapped instead.
        if (savedResult != null) {
            SignInHelpers.logger.d("Eligible saved sign in result found");
            Preconditions.checkNotNull(savedResult, "Result must not be null");
            BasePendingResult pendingResult = new ClientPendingResult<>(client);
            pendingResult.setResult(savedResult);
            opr = new OptionalPendingResultImpl<>(pendingResult);
        } else {
            SignInHelpers.logger.d("trySilentSignIn()");
            ApiMethodImpl signInCall = client.enqueue(new SilentSignInCall(client, context, options));
            opr = new OptionalPendingResultImpl<>(signInCall);
        }
        opr.isDone();
        opr.isCanceled();
        // A completed result, as in the saved case, is handled right away on this thread; a queued
        // call is handled later through the callback. Both paths pass true, so a failure shows the
        // login view.
        if (opr.isDone()) {
            if (!opr.isDone()) {
                throw new IllegalStateException("Result is not available. Check that isDone() returns true before calling get().");
            }
            handleGoogleSignInResult((GoogleSignInResult) opr.await(0L, TimeUnit.MILLISECONDS), true);
        } else {
            opr.pendingResult.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    handleGoogleSignInResult((GoogleSignInResult) result, true);
                }
            });
        }
    }

    /**
     * Returns false when no token exists or it has expired, which is how onResume decides to fall
     * back to the silent Google sign-in.
     */
    public final boolean fetchFacebookProfile(AccessToken token) {
        boolean easyLoginFlag = false;
        AccessToken accessToken;
        // without a token the saved one is used
        if (token == null) {
            easyLoginFlag = true;
            // If reading the saved token throws, the SDK is initialized and the read is tried once
            // more; a second throw is not caught here and reaches the caller.
            try {
                // get accessToken from local storage
                accessToken = AccessToken.getCurrentAccessToken();
            } catch (Throwable thr) {
                initFacebookSdk();
                accessToken = AccessToken.getCurrentAccessToken();
            }
        } else {
            accessToken = token;
        }

        if (accessToken == null) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", "access_token_null");
            // The failure event is logged only when the activity has an analytics instance.
            if (!(mainActivity.firebaseAnalytics == null)) {
                mainActivity.firebaseAnalytics.logEvent("facebook_login_failed", bundle);
            }
            return false;
        }

        // expired token
        if (accessToken.isExpired()) {
            return false;
        }

        final boolean easyMode = easyLoginFlag;

        currentAccessToken = accessToken;

        GraphRequest.GraphJSONObjectCallback profileCallback = new SplashFragmentCallback(this);
        GraphJSONObjectCallbackAdapter requestCallback = new GraphJSONObjectCallbackAdapter(profileCallback);
        // Asks for the Graph "me" node with this token; the reply passes through the adapter to
        // SplashFragmentCallback, which is given this fragment.
        GraphRequest request = new GraphRequest(accessToken, "me", null, null, requestCallback);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "gender,token_for_business,ids_for_business,id");
        request.parameters = parameters;
        // True means a token was present and passed the isExpired() check. The method does not wait for
        // the profile request to answer.
        request.executeAsync();
        return true;

    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and queues it otherwise, so
     * callers on any thread can use this.
     */
    public final void setLoginButtonsVisibility(int visibility) {
        mainActivity.runOnUiThread(new ButtonVisibilityTask(this, visibility));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            // the Google Play Services error dialog returned, report it and close the app
            CrashReporter.recordException(new RuntimeException("SplashFragment.onActivityResult()"));
            mainActivity.finish();
            return;
        }

        // A missing intent is ignored. Without a status extra the failure status defaults to
        // Status.RESULT_INTERNAL_ERROR. Any returned account counts as success regardless of status, and false is
        // passed so a failure does not show the login view again.
        if (requestCode == RC_SIGN_IN) {
            if (data == null) return;
            Status status = Status.RESULT_INTERNAL_ERROR;
            Status parcelableStatus = (Status) data.getParcelableExtra("googleSignInStatus");
            if (parcelableStatus != null) {
                status = parcelableStatus;
            }
            GoogleSignInAccount signInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
            GoogleSignInResult googleSignInResult;
            if (signInAccount != null) {
                googleSignInResult = new GoogleSignInResult(signInAccount, Status.RESULT_SUCCESS);
            } else {
                googleSignInResult = new GoogleSignInResult(null, status);
            }
            handleGoogleSignInResult(googleSignInResult, false);
            return;
        }
        // Other request codes go first to the Facebook callback registered for that code on this
        // fragment's CallbackManagerImpl, then to the static callbacks, which are read under the
        // class lock; a code matching neither is dropped.
        CallbackManagerImpl.Callback fbCallback = ((CallbackManagerImpl) callbackManager).callbacks.get(requestCode);
        if (fbCallback != null) {
            fbCallback.onActivityResult(resultCode, data);
            return;
        }

        synchronized (CallbackManagerImpl.class) {
            fbCallback = CallbackManagerImpl.staticCallbacks.get(requestCode);
        }
        if (fbCallback != null) {
            fbCallback.onActivityResult(resultCode, data);
        }
    }

    // Google methods
    @Override
    public void onConnected(Bundle bundle) {
        // Connection is one of the two conditions silentSignIn waits for, so if onResume already
        // asked for a silent sign-in it starts here.
        googleConnected = true;
        silentSignIn();
    }

    /**
     * Suspension is ignored and googleConnected stays true.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * A failed connection is ignored, so googleConnected stays false and silentSignIn keeps
     * returning early.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Starts the interactive sign-in activity with the same options the client was built with; its
     * result returns through onActivityResult under RC_SIGN_IN.
     */
    public static void launchGoogleSignIn(SplashFragment fragment) {
        GoogleApiClient client = fragment.googleApiClient;
        Intent signInIntent = SignInHelpers.getSignInIntent(client.getContext(), client.getClient(Auth.SIGN_IN_CLIENT_KEY).signInOptions);
        fragment.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    // logs in on success; after a failed silent sign-in the login view is shown
    public final void handleGoogleSignInResult(GoogleSignInResult result, boolean isSilentMode) {
        if (result == null) return;

        StringBuilder sb = new StringBuilder().append("handleGoogleSignInResult: ");
        sb.append(result.getStatus().isSuccess());
        sb.append(", status: ");
        sb.append(result.getStatus());
        sb.append(", isSilentMode: ");
        sb.append(isSilentMode);
        sb.toString();

        if (result.getStatus().isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String idToken;
            // A success without an account makes getIdToken throw NullPointerException, and the
            // result is then dropped without any change to the UI.
            try {
                idToken = acct.getIdToken();
            } catch (NullPointerException e) {
                return;
            }
            // hide the login buttons
            setLoginButtonsVisibility(View.INVISIBLE);

            // The login JSON carries an empty gender, the provider id and the Google ID token
            // under accessToken; startWebView stores the string as MyApplication.fbUid.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gender", "");
                jsonObject.put("providerId", "google.com");
                jsonObject.put("accessToken", idToken);
            } catch (JSONException jex) {
                jex.printStackTrace();
                return;
            }

            // true after successfully authenticated.
            googleSignInPending = true;
            startWebView(jsonObject.toString(), "google.com");
        } else {
            // A failed interactive sign-in, where isSilentMode is false, changes nothing, so the
            // buttons stay available for another try.
            if (isSilentMode) {
                silentMode = true;
                setLoginButtonsVisibility(View.VISIBLE);
                View viewObj = rootView;
                if (viewObj != null) {
                    splashShown = true;

                    // Locks on the fragment, the same lock used by stopVideo, initFacebookSdk and
                    // the auto-login block in onResume.
                    synchronized (this) {
                        if (splashImageView != null) {
                            // The background address is the base URL plus a fixed path, with every
                            // space removed afterwards.
                            String bgUrl = MainActivity.baseUrl;
                            bgUrl += "/login/ibiza/background.jpg";
                            bgUrl = bgUrl.replaceAll(" ", "");
                            BitmapFetcher bitmapFetcher = new BitmapFetcher(bgUrl);
                            Bitmap bitmap = null;
                            try {
                                // The fetcher runs on its own thread but this thread waits up to
                                // 3000 ms for it; if it is still alive after that its bitmap is
                                // ignored and the default background from onCreateView stays.
                                bitmapFetcher.start();
                                bitmapFetcher.join(3000); // 3 seconds max to wait
                                if (!bitmapFetcher.isAlive()) {
                                    bitmap = bitmapFetcher.bitmap;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (bitmap != null) {
                                try {
                                    splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    splashImageView.setImageBitmap(bitmap);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    // The login view becomes visible first, then LoginVideoLoader, given this
                    // fragment, runs on a new thread named playVideoThread.
                    viewObj.setVisibility(View.VISIBLE);

                    new Thread(new LoginVideoLoader(this), "playVideoThread").start();
                }

                // Finally,we hide the splash image but without any animation
                hideSplashImage(true);
            }
        }
    }

    /**
     * Acts only while the activity's content view is visible; the hide is posted with zero delay,
     * so it runs from the content view's message queue after the current work. Exceptions at
     * either stage are printed and ignored.
     */
    public void hideSplashImage(final Boolean animate) {
        try {
            if (mainActivity.contentView.getVisibility() == View.VISIBLE) {
                getView();
                mainActivity.contentView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!animate)
                                mainActivity
                                        .contentView
                                        .startAnimation(
                                                AnimationUtils.loadAnimation(
                                                        mainActivity,
                                                        com.ibizasama.R.anim.slide_out_right));
                            mainActivity.contentView.setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // initializes the Facebook SDK once
    public synchronized void initFacebookSdk() {
        // The flag is set only after sdkInitialize succeeds, so a missing context or a thrown
        // error leaves it false and a later call tries again.
        if (facebookSdkInitialized) {
            return;
        }

        // Prefers the application context and falls back to the main activity; with neither, the
        // SDK stays uninitialized and the method returns quietly.
        Context context = MyApplication.getAppContext();
        if (context == null) {
            context = MyApplication.getMainActivity();
            if (context == null) {
                return;
            }
        }

        try {
            FacebookSdk.sdkInitialize(context);
        } catch (Throwable thr) {
            thr.printStackTrace();
            CrashReporter.recordException(thr);
            return;
        }
        facebookSdkInitialized = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and the Facebook callback manager must exist before onCreateView registers
        // the login callback and reads resources through mainActivity.
        mainActivity = (MainActivity) getActivity();
        splashShown = false;
        callbackManager = new CallbackManagerImpl();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is also kept in this.rootView, which handleGoogleSignInResult and
        // startWebView show and hide and onDestroyView clears.
        View rootView = inflater.inflate(com.ibizasama.R.layout.activity_splash, container, false);
        this.rootView = rootView;

        splashVideoView = (VideoView) rootView.findViewById(com.ibizasama.R.id.splashVideoView);
        splashImageLayout = (FrameLayout) rootView.findViewById(com.ibizasama.R.id.splashImageLayout);
        splashImageView = (ImageView) rootView.findViewById(com.ibizasama.R.id.splashImageView);

        splashImageView.setImageResource(com.ibizasama.R.drawable.ibiza_login_bg);

        ImageView loginLogoView = (ImageView) rootView.findViewById(com.ibizasama.R.id.splashLogoImageView);
        loginLogoView.setImageResource(com.ibizasama.R.drawable.ibiza_login_logo);

        int currentVersion = Build.VERSION.SDK_INT;
        try {
            LoginManager loginManager;
            // If getInstance throws, the SDK is initialized and getInstance is tried once more; if
            // that throws too, loginManager is null, the next call throws, and the outer catch
            // reports it and sets facebookLoginButton to null.
            try {
                loginManager = LoginManager.getInstance();
            } catch (Throwable thr) {
                initFacebookSdk();
                try {
                    loginManager = LoginManager.getInstance();
                } catch (Throwable thr2) {
                    thr2.printStackTrace();
                    CrashReporter.recordException(thr2);
                    loginManager = null;
                }
            }
            loginManager.registerCallback(callbackManager, new LoginResultListener(this));

            facebookLoginButton = (Button) rootView.findViewById(com.ibizasama.R.id.facebook_login_custom_button);
            // Below API 23 the logo is attached as a left compound drawable, sized and padded from
            // dimension resources.
            if (currentVersion < 23) {
                int mIconWidth = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.facebook_login_buttion_icon_width);
                int mIconHeight = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.facebook_login_buttion_icon_height);
                int mIconLeft = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.facebook_login_buttion_icon_left);
                int mIconPadding = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.facebook_login_buttion_icon_padding);
                int mTextPaddingRight = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.facebook_login_buttion_right_padding);

                Drawable mIcon = mainActivity.getResources().getDrawable(com.ibizasama.R.drawable.facebook_logo);
                mIcon.setBounds(mIconLeft, 0, mIconLeft + mIconWidth, mIconHeight);
                facebookLoginButton.setCompoundDrawables(mIcon, null, null, null);
                // Example: an icon 24 px wide with 8 px icon padding gets 24 / 2 + 8 = 20 px
                // between icon and text.
                facebookLoginButton.setCompoundDrawablePadding(mIconWidth / 2 + mIconPadding);
                facebookLoginButton.setPadding(0, 0, mTextPaddingRight, 0);
            }
            // Custom facebook button
            facebookLoginButton
                    .setOnClickListener(new FacebookLoginClickListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.recordException(ex);
            facebookLoginButton = null;
        }

        try {
            // Requests default sign-in plus the email, profile and openid scopes and an ID token
            // for the server client id from resources; the checks reject an empty id or a
            // different id already on the builder.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.scopes.add(GoogleSignInOptions.SCOPE_EMAIL);
            builder.requestProfile();
            String serverClientId = getString(com.ibizasama.R.string.server_client_id);
            builder.idTokenRequested = true;
            Preconditions.checkNotEmpty(serverClientId);
            String existingClientId = builder.serverClientId;
            Preconditions.checkArgument(existingClientId == null || existingClientId.equals(serverClientId),
                    "two different server client ids provided");
            builder.serverClientId = serverClientId;
            builder.scopes.add(GoogleSignInOptions.SCOPE_OPENID);

            GoogleSignInOptions gso = builder.build();

            // The client is auto-managed through the activity with client id 0, and this fragment
            // is its auto-manage, connection and failure listener.
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(getActivity());
            MainActivity activity = mainActivity;
            LifecycleActivity host = new LifecycleActivity(activity);
            Preconditions.checkArgument(true, "clientId must be non-negative");
            apiClientBuilder.autoManageClientId = 0;
            apiClientBuilder.autoManageListener = this;
            apiClientBuilder.lifecycleActivity = host;
            apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            Preconditions.checkNotNull(this, "Listener must not be null");
            apiClientBuilder.connectionCallbacks.add(this);
            Preconditions.checkNotNull(this, "Listener must not be null");
            apiClientBuilder.connectionFailedListeners.add(this);
            googleApiClient = apiClientBuilder.build();

            try {
                googleLoginButton = (Button) rootView.findViewById(com.ibizasama.R.id.google_login_custom_button);
                if (currentVersion < 23) {
                    int mIconWidth = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.google_login_buttion_icon_width);
                    int mIconHeight = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.google_login_buttion_icon_height);
                    int mIconLeft = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.google_login_buttion_icon_left);
                    int mIconPadding = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.google_login_buttion_icon_padding);
                    int mTextPaddingRight = (int) mainActivity.getResources().getDimension(com.ibizasama.R.dimen.google_login_buttion_right_padding);
                    Drawable mIcon = mainActivity.getResources().getDrawable(com.ibizasama.R.drawable.google_logo);
                    mIcon.setBounds(mIconLeft, 0, mIconLeft + mIconWidth, mIconHeight);
                    googleLoginButton.setCompoundDrawables(mIcon, null, null, null);
                    googleLoginButton.setCompoundDrawablePadding(mIconWidth / 2 + mIconPadding);
                    googleLoginButton.setPadding(0, 0, mTextPaddingRight, 0);
                }

                googleLoginButton
                        .setOnClickListener(new GoogleLoginClickListener(this));
            } catch (Exception ex) {
                ex.printStackTrace();
                // When the custom Google button cannot be set up it becomes null, and the stock
                // SignInButton takes over with a relabeled text and the same click listener.
                googleLoginButton = null;

                googleSignInButton = (SignInButton) rootView.findViewById(com.ibizasama.R.id.google_signin_button);

                // Only the first TextView child gets the new label; the loop stops there.
                for (int i = 0; i < googleSignInButton.getChildCount(); i++) {
                    View v = googleSignInButton.getChildAt(i);
                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        tv.setText(com.ibizasama.R.string.google_signin_button_text);
                        break;
                    }
                }

                // Custom google button
                googleSignInButton.setOnClickListener(new GoogleLoginClickListener(
                        this));
            }
        } catch (Exception ex) {
            // A failure while building the Google options, the client or the fallback button is
            // reported, and the activity is finished.
            ex.printStackTrace();
            CrashReporter.recordException(ex);
            mainActivity.finish();
        }

        TextView agreementTextView = (TextView) rootView.findViewById(com.ibizasama.R.id.copyrightView);
        agreementTextView.setWidth((int) getResources().getDimension(com.ibizasama.R.dimen.agreement_textview_width));
        String agreementLongText = getString(com.ibizasama.R.string.agree_by_continuing);
        String shortText = getString(com.ibizasama.R.string.terms_of_service);
        String longText = getString(com.ibizasama.R.string.privacy_policy);

        // $param1 must be replaced before $param, because replacing $param first would also match
        // the start of $param1 and leave a stray 1 after the inserted text.
        agreementLongText = agreementLongText.replace("$param1", longText);
        agreementLongText = agreementLongText.replace("$param", shortText);
        agreementTextView.setText(agreementLongText);

        // Each displayed link text is compiled as a regex; Linkify links every match to its page,
        // using NoOpUrlTransformFilter built with this fragment.
        Pattern pattern1 = Pattern.compile(longText);
        Pattern pattern2 = Pattern.compile(shortText);

        NoOpUrlTransformFilter noOpUrlTransformFilter
                = new NoOpUrlTransformFilter(this);

        Linkify.addLinks(agreementTextView, pattern1, "https://www.app.example/privacypolicy.html",
                null, noOpUrlTransformFilter);
        Linkify.addLinks(agreementTextView, pattern2, "https://www.app.example/termsofservice.html",
                null, noOpUrlTransformFilter);

        // Links keep the normal text colour instead of the default link colour.
        agreementTextView.setLinkTextColor(agreementTextView.getCurrentTextColor());

        // show the Google Play Services error dialog when they are not available
        Activity activity = getActivity();
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(activity, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        // Any non-zero result shows the error dialog, whose request code makes onActivityResult
        // finish the activity; getErrorDialog can return null, in which case nothing is shown.
        if (result != 0) {
            String errorMsg = ConnectionResult.getStatusString(result);
            Dialog errorDialog = instance.getErrorDialog(activity, result,
                    PLAY_SERVICES_RESOLUTION_REQUEST, new PlayServicesCancelListener(result, errorMsg, activity));
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
        // Stored whether or not it is zero; onResume attempts the auto-login only when it is zero.
        playServicesResult = result;
        // A VersionCheckThread holding this fragment is started on each view creation.
        new VersionCheckThread(this, "versionCheckThread").start();
        return rootView;
    }

    public synchronized boolean stopVideo() {
        // Returns false without touching the view when nothing is playing or there is no view;
        // otherwise listeners are removed before pausing, stopping and clearing the URI, and
        // videoPlaying is cleared with true returned even if one of those steps threw.
        if (!videoPlaying) {
            return false;
        }

        if (splashVideoView == null) {
            return false;
        }

        try {
            splashVideoView.setVisibility(View.INVISIBLE);
            splashVideoView.setOnErrorListener(null);
            splashVideoView.setOnPreparedListener(null);

            splashVideoView.pause();
            splashVideoView.stopPlayback();
            splashVideoView.setVideoURI(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        videoPlaying = false;
        return true;
    }

    /**
     * Opens a GET that follows redirects with the given timeout for both connect and read, wrapped
     * by Firebase Performance; it returns the body stream only for HTTP 200 and null for any other
     * code.
     */
    static public InputStream openHttpStream(String urlString, int timeout) throws IOException {
        URL url = new URL(urlString);
        URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // A connection that is not HTTP, such as a file URL, is rejected before any request.
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        InputStream inputStream = null;
        try {
            HttpURLConnection hConn = (HttpURLConnection) conn;
            hConn.setAllowUserInteraction(false);
            hConn.setInstanceFollowRedirects(true);
            hConn.setRequestMethod("GET");
            hConn.setConnectTimeout(timeout);
            hConn.setReadTimeout(timeout);
            hConn.connect();
            int response = hConn.getResponseCode();
            if (response == 200) {
                inputStream = hConn.getInputStream();
            } else {
                hConn.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // retry only after an SSL handshake failure
            if (ex.toString().contains("javax.net.ssl.SSLHandshakeException")) {
                // start the retry sequence
                try {
                    // The retry installs TlsSocketFactory as the default factory for every
                    // HttpsURLConnection created afterwards, then repeats the request once; a
                    // failure here becomes IOException, and a non-200 reply yields null.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                    conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    HttpURLConnection hConn = (HttpURLConnection) conn;
                    hConn.setAllowUserInteraction(false);
                    hConn.setInstanceFollowRedirects(true);
                    hConn.setRequestMethod("GET");
                    hConn.setConnectTimeout(timeout);
                    hConn.setReadTimeout(timeout);
                    hConn.connect();
                    int response = hConn.getResponseCode();
                    if (response == 200) {
                        inputStream = hConn.getInputStream();
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                    throw new IOException("Error connecting");
                }
            } else {
                // Any other exception, including a timeout, is turned into an IOException with the
                // message Error connecting.
                throw new IOException("Error connecting");
            }
        }

        if (inputStream != null) {
            return inputStream;
        }

        return null;
    }

    // All googleLogin or facebookLogin finished here: checks the permissions, shows the start tab
    // and loads the web page
    public final void startWebView(String fbuid, String sessionid) {
        Boolean showSplash = Boolean.TRUE;
        // Static fields on MyApplication; signOutProvider later reads sessionId to pick the
        // provider.
        MyApplication.fbUid = fbuid;
        MyApplication.sessionId = sessionid;

        MainActivity activity = mainActivity;
        PermissionManager permissionManager = activity.permissionManager;
        // The pending callback is cleared, then each of the three permissions is passed to
        // handlePermissionResult with -100 before deniedPermissions is checked.
        permissionManager.pendingCallback = null;
        permissionManager.handlePermissionResult("android.permission.CAMERA", -100);
        permissionManager.handlePermissionResult("android.permission.RECORD_AUDIO", -100);
        permissionManager.handlePermissionResult("android.permission.ACCESS_FINE_LOCATION", -100);
        int granted;
        // Any missing permission makes the activity the callback. Either that or
        // canDrawOverlays() returning false sets beRequiredPermissions, which this method never
        // clears.
        if (permissionManager.deniedPermissions.size() > 0) {
            permissionManager.pendingCallback = activity;
            granted = 0;
        } else if (PermissionManager.canDrawOverlays()) {
            granted = 1;
        } else {
            granted = 0;
        }
        if (granted == 0) {
            activity.beRequiredPermissions = true;
        }
        new StringBuilder().append("startWeb() url: ").append(MainActivity.baseUrl)
                .append(", startTabId:").append(activity.startTabId)
                .append(", beRequiredPermissions:").append(activity.beRequiredPermissions).toString();
        activity.webStarted = true;

        // keep the splash for at least two seconds after the first resume
        long delay = 2000L - (new Date().getTime() - activity.splashFragment.startTime);
        // Example: 500 ms after the first resume the delay is 1500 ms and the tab appears later;
        // after 2500 ms the delay is -500 and the tab is shown at once. Other start tabs are shown
        // at once regardless.
        if (delay > 0L && activity.startTabId == MainActivity.Tab.TAB_WEBVIEW) {
            new Handler().postDelayed(new ShowStartTabTask(activity), delay);
        } else {
            activity.showTab(activity.startTabId);
        }

        String url = MainActivity.baseUrl;
        // For the call tab the call fields are URL-encoded into a query, joined with & when the
        // base URL already contains ? and with ? otherwise; a base URL ending in ?x=1 gets
        // &calluid=... appended.
        if (activity.startTabId == MainActivity.Tab.TAB_CALL) {
            String query = String.format("calluid=%s&name=%s&country=%s&city=%s&photourl=%s",
                    Uri.encode(activity.callUid), Uri.encode(activity.callName), Uri.encode(activity.callCountry), Uri.encode(activity.callCity),
                    Uri.encode(activity.callPhotoUrl));
            if (url.contains("?")) {
                url = url + "&" + query;
            } else {
                url = url + "?" + query;
            }
        }

        MainActivity.LoadTimer loadTimer = activity.loadTimer;
        // The load timer is armed once, sending message 0 after 30 seconds; its started flag keeps
        // a later login from arming it again.
        if (loadTimer != null && !loadTimer.started) {
            loadTimer.started = true;
            loadTimer.handler.sendEmptyMessageDelayed(0, 30000L);
        }

        WebViewManager webManager = (WebViewManager) activity.webManager;
        webManager.webView.loadUrl(url);
        webManager.hasPendingLoad = true;

        // When the login view was shown after a failed silent sign-in, it slides out with
        // SplashAnimationListener attached and silentMode is reset; otherwise the screen is
        // reported as splash and hideSplashImage runs with true.
        if (silentMode) {
            try {
                mainActivity.screenTracker.setSplashVisible(Boolean.FALSE);
                mainActivity.screenTracker.setScreenName("loading");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            View viewObj = rootView;
            if (viewObj != null) {
                Animation animation = AnimationUtils.loadAnimation(mainActivity, com.ibizasama.R.anim.slide_out_right);
                animation.setAnimationListener(new SplashAnimationListener(this));
                viewObj.startAnimation(animation);
                viewObj.setVisibility(View.INVISIBLE);
            }
            silentMode = false;
        } else {
            try {
                mainActivity.screenTracker.setSplashVisible(showSplash);
                mainActivity.screenTracker.setScreenName("splash");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hideSplashImage(showSplash);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes handleGoogleSignInResult and startWebView skip showing or
        // hiding a view that is gone.
        this.rootView = null;
    }

    /**
     * These lifecycle overrides only call through to Fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume sets startTime; startWebView measures its two-second minimum from
        // it.
        if (startTime == 0) {
            startTime = new Date().getTime();
        }

        resumed = true;

        // try the Facebook login first, then the Google silent sign-in
        if (playServicesResult == 0) {
            // Locked on the fragment and latched by autoLoginAttempted, so the auto-login runs
            // once per fragment across later resumes. A false from fetchFacebookProfile requests
            // the silent Google sign-in, which starts now if the client is connected, or later in
            // onConnected.
            synchronized (this) {
                if (!autoLoginAttempted) {
                    autoLoginAttempted = true;
                    if (!fetchFacebookProfile(null)) {
                        silentSignInPending = true;
                        silentSignIn();
                    }
                }
            }
        }

        try {
            // The video restarts only if its view is visible; an error, including a null view, is
            // printed and ignored.
            if (splashVideoView.getVisibility() == View.VISIBLE) {
                splashVideoView.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
