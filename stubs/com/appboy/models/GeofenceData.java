// Stand-in for Braze's (Appboy's) geofence model: a geofence as the server describes it.
package com.appboy.models;

import org.json.JSONObject;

/**
 * One geofence as the server describes it: a circle, which transitions are recorded as events, and
 * how long a report of each transition silences the next (seconds).
 */
public class GeofenceData {
    public final JSONObject bundle;
    public final String id;
    public final double latitude;
    public final double longitude;
    public final float radius;
    public final boolean postsOnEntry;
    public final boolean postsOnExit;
    public final int cooldownEnter;
    public final int cooldownExit;

    public GeofenceData(JSONObject bundle) {
        this.bundle = bundle;
        id = bundle.optString("id");
        latitude = bundle.optDouble("latitude");
        longitude = bundle.optDouble("longitude");
        radius = (float) bundle.optDouble("radius");
        postsOnEntry = bundle.optBoolean("analytics_enabled_enter", true);
        postsOnExit = bundle.optBoolean("analytics_enabled_exit", true);
        cooldownEnter = bundle.optInt("cooldown_enter");
        cooldownExit = bundle.optInt("cooldown_exit");
    }
}
