// Stand-in for Play services' Geofence: a circle watched for the given transitions.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    public final String requestId;
    public final double latitude;
    public final double longitude;
    public final float radius;
    public final int transitionTypes;

    /**
     * Unchecked here; the library's builder requires a request id and transition types.
     */
    public Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
    }
}
