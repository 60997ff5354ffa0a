// Stand-in for AppsFlyer: attribution is not rebuilt; it keeps what the app gives it.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    public static final AppsFlyerLib instance = new AppsFlyerLib();

    public final Map<String, Object> additionalData = new HashMap<>();
    public boolean waitForCustomerUserId;
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public Application trackedApplication;
    public String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setAdditionalData(HashMap<String, Object> data) {
        additionalData.putAll(data);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * In this stub it only records the application, and init ignores its context, unlike
     * AppsFlyer, which starts tracking and reports attribution to the listener.
     */
    public void startTracking(Application application) {
        trackedApplication = application;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
