/*
 * Sets up process-wide services at launch and keeps static state that other classes read: the
 * tracked MainActivity, the application context, foreground flags, the session uid and the app
 * version. onCreate wires Firebase, Braze in-app messages, crash keys, the Facebook and AppsFlyer
 * SDKs, activity callbacks and Realm in that order. appContext is stored only midway through
 * onCreate, so getPreferences returns null until then. Activity callbacks track MainActivity's
 * creation and destruction, and process lifecycle events flip appForeground. setFbUid pushes a uid
 * to crash reports, stores it under "fbuid" and builds a geofence manager for that account.
 */
package vixr.bermuda;

import com.appboy.Appboy;
import com.appboy.AppboyLifecycleCallbackListener;
import com.appboy.receivers.AppboyActionReceiver;
import com.appboy.support.Logger;

import geofence.ConfigProvider;
import geofence.EventManager;
import geofence.GeofenceManager;
import geofence.ServiceLocator;
import geofence.SessionStorage;
import com.appboy.configuration.AppConfigurationProvider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import app.call.DismissSender;
import app.billing.CrashReporter;
import app.inappmessage.InAppMessageListener;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.appboy.ui.inappmessage.AppboyInAppMessageManagerBase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.UserMetadata;
import com.google.firebase.crashlytics.internal.common.WriteUserDataTask;


import io.realm.Realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Driven by process-level ON_START/ON_STOP, so it reflects whether any activity of the app is
     * visible, not only MainActivity.
     */
    public static boolean appForeground = false;
    /**
     * Cleared when MainActivity is destroyed; the messaging service passes it into call intents
     * and skips chat notifications and badge updates while it is true.
     */
    public static boolean wasForeground = false;
    /**
     * Set when MainActivity is created and cleared when it is destroyed, through the activity
     * callbacks below.
     */
    public static MainActivity mainActivity;
    public static Context appContext;
    public static String fbUid = "";
    public static String sessionId;
    public static int versionCode;
    public static String versionName = "";

    /**
     * With strictly true it returns only the tracked activity, or null; otherwise it falls back to
     * MainActivity.instance when nothing is tracked.
     */
    public static MainActivity getMainActivityOrDefault(boolean strictly) {
        return (MyApplication.mainActivity != null) ? MyApplication.mainActivity : ((strictly) ? null : MainActivity.instance);
    }

    /**
     * Same result as getMainActivityOrDefault(false).
     */
    public static MainActivity getMainActivity() {
        return (MyApplication.mainActivity != null) ? MyApplication.mainActivity : MainActivity.instance;
    }

    /**
     * Before onCreate stores appContext, it derives the context from the main activity; it returns
     * null if neither exists.
     */
    public static Context getAppContext() {
        if (appContext != null) return appContext;
        Activity ma = getMainActivity();
        if (ma == null) return null;
        return ma.getApplicationContext();
    }

    /**
     * Unlike getAppContext, this has no activity fallback, so it stays null until onCreate sets
     * appContext and callers must check for that.
     */
    public static SharedPreferences getPreferences() {
        if (appContext == null) return null;
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Writes asynchronously with apply() and silently does nothing when preferences are not yet
     * available.
     */
    public static void setBooleanPreference(String key, boolean value) {
        SharedPreferences prefs = MyApplication.getPreferences();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setFbUid(String uid) {
        // Pass the uid to Crashlytics as the user identifier
        if (CrashReporter.initialized) {
            // Writes the sanitized uid straight into the Crashlytics controller's user metadata
            // and queues a WriteUserDataTask on its background worker to persist it. Any exception
            // is only printed, so the preference write below still runs.
            try {
                CrashlyticsController controller = CrashReporter.crashlytics.core.controller;
                UserMetadata userMetadata = controller.userMetadata;
                userMetadata.userId = UserMetadata.sanitizeAttribute(uid);
                UserMetadata metadata = controller.userMetadata;
                controller.backgroundWorker.submit(new WriteUserDataTask(controller, metadata));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedPreferences prefs = MyApplication.getPreferences();
        // This early return also skips rebuilding the geofence manager, so that step happens only
        // once preferences exist.
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fbuid", uid);
        // commit() writes synchronously. The messaging service compares each incoming message's
        // fbUid with this stored value and drops messages for other accounts.
        editor.commit();

        // the account's geofences, kept as the in-app messaging SDK keeps them for its user
        AppboyActionReceiver.geofenceManager = new GeofenceManager(appContext, uid, new EventManager(new SessionStorage()),
                new AppConfigurationProvider(appContext), new ConfigProvider(), new ServiceLocator());
        // Replaces any previous manager, so each uid change starts geofencing for the new account
        // with one immediate location request.
        AppboyActionReceiver.geofenceManager.requestSingleLocationUpdate(false);
    }

    /**
     * Filled by the AppsFlyer listener set up in onCreate; each stays null until its callback
     * arrives and is replaced on every later callback.
     */
    public Bundle conversionData = null;
    public Bundle attributionData = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Class<?> activityClass = activity.getClass();
        // Exact class comparison, so a subclass of MainActivity would not be tracked.
        if (MainActivity.class == activityClass) {
            mainActivity = (MainActivity)activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Class<?> activityClass = activity.getClass();
        // Destroying MainActivity ends the session: the uid, session id and foreground flag are
        // reset and the call state is marked inactive, so a later call push is no longer ignored
        // as already active.
        if (MainActivity.class == activityClass) {
            MyApplication.fbUid = "";
            MyApplication.sessionId = null;
            MyApplication.wasForeground = false;

            DismissSender.getInstance().setActive(false);
            mainActivity = null;
        }
    }

    // App lifecycle
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        MyApplication.appForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // App in background
        MyApplication.appForeground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this object for process-level lifecycle events, which drive appForeground
        // through the two annotated methods.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        try {
            // Errors are printed and swallowed so the rest of onCreate still runs.
            FirebaseApp.initializeApp(MyApplication.this);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        // Appboy
        registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener());
        AppboyInAppMessageManagerBase inAppMessageManager = AppboyInAppMessageManager.getInstance();
        InAppMessageListener inAppMessageListener = new InAppMessageListener();
        Logger.d(AppboyInAppMessageManagerBase.TAG, "Custom InAppMessageManagerListener set");
        // Installs the custom listener by assigning the manager's field directly, before
        // subscribing to in-app message events on the next line.
        inAppMessageManager.mCustomInAppMessageManagerListener = inAppMessageListener;
        AppboyInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(this.getApplicationContext());
        HashMap<String, Object> additionalData = new HashMap<String, Object>();
        Appboy appboy = Appboy.getInstance(this.getApplicationContext());
        // Passes the Braze device id to AppsFlyer as brazeCustomerId, or an empty string when
        // Braze is disabled.
        additionalData.put("brazeCustomerId", Appboy.isDisabled() ? "" : appboy.deviceIdReader.getDeviceId());
        AppsFlyerLib.getInstance().setAdditionalData(additionalData);

        // Crashlytics
        CrashReporter.init();
        CrashReporter.log("Start MyApplication.onCreate()");
        // Records whether the process is 64-bit and, below, the supported ABI lists as crash keys.
        CrashReporter.setBoolKey("64bit", android.os.Process.is64Bit());
        // An exception while building these strings only skips the remaining keys; startup
        // continues.
        try {
            CrashReporter.setStringKey("abis", Arrays.toString(Build.SUPPORTED_ABIS));
            CrashReporter.setStringKey("32bit_abis",
                    Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
            CrashReporter.setStringKey("64bit_abis",
                    Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // App call state
        DismissSender.getInstance();

        // Maintain context
        appContext = this.getApplicationContext();
        // Turns off automatic app-event logging before activating the Facebook event logger.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        AppEventsLogger.activateApp(this, null);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

                // Copies each value as its toString() into a fresh Bundle, keeping nulls as null,
                // then logs it to Firebase Analytics as af_install_conversion; for example, a
                // Boolean true becomes the string "true".
                MyApplication.this.conversionData = new Bundle();
                for (String key : conversionData.keySet()) {
                    Object value = conversionData.get(key);
                    MyApplication.this.conversionData.putString(key, value == null ? null : value.toString());
                }

                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
                    analytics.logEvent("af_install_conversion", MyApplication.this.conversionData);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

                // String values are copied as-is into a new Bundle and logged as
                // af_app_open_attribution; logging failures are only printed.
                MyApplication.this.attributionData = new Bundle();
                for (String key : attributionData.keySet()) {
                    MyApplication.this.attributionData.putString(key, attributionData.get(key));
                }

                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
                    analytics.logEvent("af_app_open_attribution", MyApplication.this.attributionData);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        // AppsFlyer holds its launch reporting until a customer user id is supplied; the init and
        // startTracking calls that follow then wait on it.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
        // This object's own activity callbacks are registered after the SDK listener, and they
        // keep mainActivity in sync.
        registerActivityLifecycleCallbacks(this);

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The static version fields are assigned through this; if the package lookup fails,
            // they fall back to 0 and an empty string.
            this.versionCode = pInfo.versionCode;
            this.versionName = pInfo.versionName;
        } catch (Exception ex) {
            this.versionCode = 0;
            this.versionName = "";
        }

        try {
            // Realm.init runs under the Realm class lock; a failure is printed and recorded in
            // crash reports instead of stopping startup.
            synchronized (Realm.class) {
                Realm.init(MyApplication.this, "");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            CrashReporter.recordException(t);
        }
        CrashReporter.log("Finished MyApplication.onCreate()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
