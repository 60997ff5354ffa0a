/*
 * Runs the app's sign-in paths against the local server: no saved session, Google and Facebook
 * results, sessions kept from an earlier run, sign-out from the page, and a device without Play
 * services. Each test prepares storage or the package manager before start, answers the login
 * activity through answer, and then reads loadedUrl, MyApplication's session fields, dialogs and
 * whether the activity finishes. A loaded URL equal to the server URL marks a finished login,
 * while null means the login view stayed.
 */
package vixr.bermuda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.billing.CrashReporter;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHelpers;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    // a sign-in kept from an earlier run of the app
    static void saveGoogleAccount() {
        // The expiry is one hour ahead in seconds, so start finds a valid account and is expected
        // to sign in without the login view.
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(
                new GoogleSignInAccount("g1", "a@b.c", "saved-token", System.currentTimeMillis() / 1000 + 3600), null);
    }

    static void saveFacebookToken(String token, long expires) {
        // Passing an expires value in the past gives the expired token that the fallback test
        // uses.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken(token, "7", expires));
    }

    /**
     * Deleting the Play services package makes start show the error dialog that the last tests
     * close.
     */
    static void removePlayServices() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .deletePackage(com.google.android.gms.common.GoogleApiAvailability.GMS_PACKAGE);
    }
    @Test
    public void startWithoutSignInShowsTheLoginView() throws Exception {
        // A three-byte body serves as the background video; the test checks that the cached copy
        // has the same length.
        server.files.put("/login/ibiza/background.mp4", new byte[]{1, 2, 3});
        start();
        assertTrue(loginViewShown());
        assertTrue(activity.splashFragment.splashImageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertNull(loadedUrl());
        waitFor(() -> activity.splashFragment.videoPlaying);
        // The video plays from a cached file whose length must match the three bytes served.
        assertEquals(3, new java.io.File(activity.splashFragment.cachedUrl).length());
    }

    @Test
    public void googleLoginLoadsTheWebAppAndAsksForPermissions() throws Exception {
        start();
        googleLogin();

        assertEquals(server.url, loadedUrl());
        // After a Google login, sessionId holds the provider and fbUid holds a JSON login with the
        // id token and provider.
        assertEquals("google.com", MyApplication.sessionId);
        JSONObject login = new JSONObject(MyApplication.fbUid);
        assertEquals("google-id-token", login.getString("accessToken"));
        assertEquals("google.com", login.getString("providerId"));
        assertEquals(View.INVISIBLE, activity.splashFragment.rootView.getVisibility());
        assertTrue(activity.firebaseAnalytics.events.stream().anyMatch(event -> event.first.equals("google_login")));

        // The permission request comes about two seconds after login, so the looper is advanced by
        // that much before it is read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_LOGIN_PERMISSIONS, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
    }

    @Test
    public void googleResultWithoutAccountKeepsTheLoginView() {
        start();
        activity.splashFragment.googleLoginButton.performClick();
        // A cancelled status with no account in the result data.
        answer(SignInHelpers.SIGN_IN_ACTION, SplashFragment.RC_SIGN_IN, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(Status.CANCELED)));
        assertTrue(loginViewShown());
        assertNull(loadedUrl());
    }

    @Test
    public void savedGoogleSignInLogsInSilently() {
        saveGoogleAccount();
        start();
        assertEquals(server.url, loadedUrl());
        assertEquals("google.com", MyApplication.sessionId);
        assertEquals(View.INVISIBLE, activity.splashFragment.rootView.getVisibility());
        // The splash overlay is hidden as well once the silent sign-in succeeds.
        assertEquals(View.INVISIBLE, activity.contentView.getVisibility());
    }

    @Test
    public void facebookLoginFetchesTheProfileAndLoadsTheWebApp() throws Exception {
        start();
        activity.splashFragment.facebookLoginButton.performClick();
        // The result carries the token, user id 42 and an expiry of one HOUR ahead.
        Intent data = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "42")
                .putExtra(LoginManager.EXTRA_EXPIRES, System.currentTimeMillis() + HOUR);
        answer(LoginManager.LOGIN_ACTION, LoginManager.REQUEST_CODE, Activity.RESULT_OK, data);

        assertEquals(server.url, loadedUrl());
        assertEquals("facebook.com", MyApplication.sessionId);
        JSONObject login = new JSONObject(MyApplication.fbUid);
        assertEquals("fb-token", login.getString("accessToken"));
        assertEquals("facebook.com", login.getString("providerId"));
        // The Facebook login JSON also carries the user id, which the Google one is not checked
        // for.
        assertEquals("42", login.getString("id"));
    }

    @Test
    public void savedFacebookTokenLogsInOnResume() {
        saveFacebookToken("saved-fb-token", System.currentTimeMillis() + HOUR);
        start();
        assertEquals(server.url, loadedUrl());
        assertEquals("facebook.com", MyApplication.sessionId);
    }

    @Test
    public void expiredFacebookTokenFallsBackToTheGoogleSilentSignIn() {
        // With an expired token and no saved Google account, the silent sign-in finds nothing, so
        // the login view stays and no URL is loaded.
        saveFacebookToken("old-fb-token", System.currentTimeMillis() - HOUR);
        start();
        assertTrue(loginViewShown());
        assertNull(loadedUrl());
    }

    @Test
    public void graphErrorShowsADialogWhoseButtonClosesTheApp() {
        start();
        activity.splashFragment.facebookLoginButton.performClick();
        // a login result whose token the Graph API refuses
        Intent data = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "").putExtra(LoginManager.EXTRA_EXPIRES, System.currentTimeMillis() + HOUR);
        answer(LoginManager.LOGIN_ACTION, LoginManager.REQUEST_CODE, Activity.RESULT_OK, data);

        assertNull(loadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The count is taken before the click, so the test can check that exactly one more
        // exception is reported when the dialog closes the app.
        int reported = CrashReporter.crashlytics.core.exceptions.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(reported + 1, CrashReporter.crashlytics.core.exceptions.size());
    }

    @Test
    public void signOutForgetsTheProviderSession() {
        saveGoogleAccount();
        start();
        // A saved account leaves a Google sign-in pending after start, and logout must clear it
        // along with the stored account.
        assertTrue(activity.splashFragment.googleSignInPending);

        new AndroidWebViewJavascriptInterface(activity).logout();
        idle();
        assertFalse(activity.splashFragment.googleSignInPending);
        assertNull(Storage.getInstance(RuntimeEnvironment.getApplication()).account);
    }

    @Test
    public void facebookSignOutClearsTheToken() {
        saveFacebookToken("saved-fb-token", System.currentTimeMillis() + HOUR);
        start();
        new AndroidWebViewJavascriptInterface(activity).logout();
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void missingPlayServicesShowTheErrorDialogWhoseResultClosesTheApp() {
        removePlayServices();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The dialog's button starts a resolution activity for result with request code 1011; a
        // cancelled result is expected to finish the activity.
        assertEquals(1011, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingThePlayServicesDialogClosesTheApp() {
        removePlayServices();
        start();
        // Cancelling the dialog instead of pressing its button also finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledFacebookLoginKeepsTheLoginView() {
        start();
        activity.splashFragment.facebookLoginButton.performClick();
        // A cancelled result with null data keeps the login view.
        answer(LoginManager.LOGIN_ACTION, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(loginViewShown());
        assertNull(loadedUrl());
    }
}
