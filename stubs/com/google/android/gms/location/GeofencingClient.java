// Stand-in for Play services' geofencing client: locations are not watched here; it keeps the
// geofences registered with it and the intent their transitions would be sent to.
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeofencingClient {
    public final Map<String, Geofence> geofences = new ConcurrentHashMap<>();
    public PendingIntent pendingIntent;

    public void addGeofences(List<Geofence> added, PendingIntent pendingIntent) {
        for (Geofence geofence : added) {
            geofences.put(geofence.requestId, geofence);
        }
        this.pendingIntent = pendingIntent;
    }

    public void removeGeofences(List<String> ids) {
        for (String id : ids) {
            geofences.remove(id);
        }
    }
}
