/*
 * Adds geofences to the Play services geofencing client, each watching both entry and exit and
 * firing the given PendingIntent. It records each one's JSON bundle under its id in a private
 * preferences file. unregister removes the ids from both the client and that file.
 */
package geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import com.appboy.models.GeofenceData;
import com.appboy.support.Logger;

/**
 * Registers geofences with Play services' geofencing client and keeps the registered ones in the
 * "com.appboy.support.geofences" preferences.
 */
public class GeofenceRegistrar {
  public static final String TAG = Logger.getTag(GeofenceRegistrar.class);

  public static SharedPreferences registered(Context context) {
    return context.getSharedPreferences("com.appboy.support.geofences", Context.MODE_PRIVATE);
  }

  public static void register(Context context, List<GeofenceData> geofences, PendingIntent pendingIntent) {
    List<Geofence> regions = new ArrayList<>();
    for (GeofenceData geofence : geofences) {
      regions.add(new Geofence(geofence.id, geofence.latitude, geofence.longitude, geofence.radius,
          Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT));
    }
    // The returned Task is not awaited, so the ids are recorded as soon as the request is made.
    LocationServices.getGeofencingClient(context).addGeofences(regions, pendingIntent);
    SharedPreferences.Editor editor = registered(context).edit();
    for (GeofenceData geofence : geofences) {
      // Keyed by id, so registering a geofence again overwrites its earlier entry; one editor and
      // one apply write all entries together.
      editor.putString(geofence.id, geofence.bundle.toString());
    }
    editor.apply();
  }

  public static void unregister(Context context, List<String> ids) {
    LocationServices.getGeofencingClient(context).removeGeofences(ids);
    SharedPreferences.Editor editor = registered(context).edit();
    for (String id : ids) {
      editor.remove(id);
    }
    editor.apply();
  }
}
