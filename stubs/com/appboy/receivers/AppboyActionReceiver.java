// Stand-in for Braze's (Appboy's) action receiver: it hands the geofence transitions and location
// results that Play services broadcasts to the signed-in user's geofence manager, as Braze does.
package com.appboy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import geofence.GeofenceManager;
import geofence.GeofenceTransition;
import geofence.LocationUpdate;

public class AppboyActionReceiver extends BroadcastReceiver {
    // the signed-in user's
    public static GeofenceManager geofenceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceManager manager = geofenceManager;
        if (manager == null) {
            return;
        }
        if ("com.appboy.action.receiver.APPBOY_GEOFENCE_UPDATE".equals(intent.getAction())) {
            GeofenceTransition transition = intent.getIntExtra("transition", 0) == 1 ? GeofenceTransition.ENTER : GeofenceTransition.EXIT;
            for (String id : intent.getStringArrayExtra("geofence_ids")) {
                manager.recordGeofenceTransition(id, transition);
            }
        } else if ("com.appboy.action.receiver.APPBOY_GEOFENCE_LOCATION_UPDATE".equals(intent.getAction())) {
            Location location = intent.getParcelableExtra("location");
            manager.requestGeofences(new LocationUpdate(location.getLatitude(), location.getLongitude(), location.getAccuracy()));
        }
    }
}
