// Stand-in for Play services' LocationServices: one geofencing client for the device.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static final GeofencingClient geofencingClient = new GeofencingClient();

    public static GeofencingClient getGeofencingClient(Context context) {
        return geofencingClient;
    }
}
