// Stand-in for Play services' fused location client, under the names the app calls: no location
// is measured here; it keeps each request with the intent its result would be sent to.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FusedLocationProviderClient {
    public static final List<LocationRequest> requests = new CopyOnWriteArrayList<>();
    public static final List<PendingIntent> intents = new CopyOnWriteArrayList<>();

    public FusedLocationProviderClient(Context context) {
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        requests.add(request);
        intents.add(pendingIntent);
        return new CompletedTask<Void>(null, null);
    }
}
