// Stand-in for Play services' fused location client, under the names the app calls: no location
// is measured here; it keeps each request with the intent its result would be sent to.
package d.f.b.d.l;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import d.f.b.d.r.f0;
import d.f.b.d.r.i_2;

public class a_2 {
    public static final List<LocationRequest> requests = new CopyOnWriteArrayList<>();
    public static final List<PendingIntent> intents = new CopyOnWriteArrayList<>();

    public a_2(Context context) {
    }

    // requestLocationUpdates
    public i_2<Void> e(LocationRequest request, PendingIntent pendingIntent) {
        requests.add(request);
        intents.add(pendingIntent);
        return new f0<Void>(null, null);
    }
}
