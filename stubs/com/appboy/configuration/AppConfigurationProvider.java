// Stand-in for Braze's (Appboy's) configuration provider: the app's boolean resources, by key.
package com.appboy.configuration;

import android.content.Context;

/**
 * The app's own settings for the geofence code: boolean resources named by their key.
 */
public class AppConfigurationProvider {
    public final Context context;

    public AppConfigurationProvider(Context context) {
        this.context = context;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        int id = context.getResources().getIdentifier(key, "bool", context.getPackageName());
        return id == 0 ? defaultValue : context.getResources().getBoolean(id);
    }
}
