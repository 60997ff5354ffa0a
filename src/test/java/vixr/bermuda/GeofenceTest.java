/*
 * Drives the geofence path from the page's sign-in call to the manager that AppboyActionReceiver
 * holds, and checks what reaches the location clients and the manager's event dispatcher. Before
 * each test, two geofences are written under account u1's storage preferences, and the client's
 * geofence map and the static request list are emptied so counts start at zero. signedIn grants
 * permissions, starts the activity and sets the account. It has to run before transition, because
 * transitions are sent through the pending intent the manager armed on the client.
 */
package vixr.bermuda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.appboy.receivers.AppboyActionReceiver;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import geofence.EventManager;
import geofence.GeofenceEvent;
import geofence.GeofenceManager;
import geofence.GeofenceReportEvent;
import geofence.LocationRequestEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends AppTestBase {
    final Context context = RuntimeEnvironment.getApplication();
    final GeofencingClient client = LocationServices.geofencingClient;

    @Before
    public void twoStoredGeofences() throws Exception {
        client.geofences.clear();
        FusedLocationProviderClient.requests.clear();
        // g1 has radius 100 and cooldowns of 60 for enter and exit, while g2 has no cooldown keys;
        // commit writes synchronously, so both are stored before any test starts the app.
        context.getSharedPreferences("com.appboy.managers.geofences.storage.u1", Context.MODE_PRIVATE).edit()
                .putString("g1", "{\"id\":\"g1\",\"latitude\":38.9,\"longitude\":1.4,\"radius\":100,\"cooldown_enter\":60,\"cooldown_exit\":60}")
                .putString("g2", "{\"id\":\"g2\",\"latitude\":38.98,\"longitude\":1.43,\"radius\":200}")
                .commit();
    }

    // the page gives the signed-in account, on a device that allows location
    GeofenceManager signedIn(String... permissions) {
        // Permissions are granted before start, so they already hold when the account is set and
        // the manager decides whether geofences are enabled.
        grant(permissions);
        start();
        new AndroidWebViewJavascriptInterface(activity).setAccountId("u1");
        idle();
        return AppboyActionReceiver.geofenceManager;
    }

    GeofenceManager allowed() {
        return signedIn(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    // Play services reports a transition through the intent the manager armed
    void transition(String id, int type) throws Exception {
        // The extras carry a single geofence id and the transition type; the tests pass 1, which
        // the recorded event reports as an enter.
        client.pendingIntent.send(context, 0, new Intent().putExtra("geofence_ids", new String[]{id}).putExtra("transition", type));
        idle();
    }

    @Test
    public void storedGeofencesAreRegisteredOnce() throws Exception {
        GeofenceManager manager = allowed();
        assertEquals(2, client.geofences.size());
        assertEquals(100, client.geofences.get("g1").radius, 0);
        // Registration also keeps a copy of both geofences in a second preferences file, which the
        // empty registration below is expected to clear.
        assertEquals(2, context.getSharedPreferences("com.appboy.support.geofences", Context.MODE_PRIVATE).getAll().size());

        client.geofences.clear();
        // Setting the same account a second time must not register the geofences again.
        new AndroidWebViewJavascriptInterface(activity).setAccountId("u1");
        assertTrue(client.geofences.isEmpty());

        // Registering an empty list with the manager's own intent leaves the stored copy empty.
        manager.registerGeofences(new ArrayList<>(), manager.transitionPendingIntent);
        assertTrue(context.getSharedPreferences("com.appboy.support.geofences", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void withoutLocationPermissionNothingIsRegistered() {
        // Fine location without background location is expected to leave geofences disabled and
        // send no location request.
        GeofenceManager manager = signedIn(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(manager.geofencesEnabled);
        assertTrue(client.geofences.isEmpty());
        assertTrue(FusedLocationProviderClient.requests.isEmpty());
    }

    @Test
    public void anEnterIsRecordedAndReportedOncePerCooldown() throws Exception {
        EventManager events = (EventManager) allowed().eventDispatcher;
        transition("g1", 1);
        GeofenceEvent event = events.recordedEvents.get(0);
        assertEquals("g1", event.data.getString("geo_id"));
        assertEquals("enter", event.data.getString("event_type"));
        assertEquals(1, events.postedEvents.stream().filter(e -> e instanceof GeofenceReportEvent).count());

        // A second enter of g1 inside its cooldown of 60 is still recorded, giving two events, but
        // the report count stays at one.
        transition("g1", 1);
        assertEquals(2, events.recordedEvents.size());
        assertEquals(1, events.postedEvents.stream().filter(e -> e instanceof GeofenceReportEvent).count());

        // An id that matches neither stored geofence is neither recorded nor reported.
        transition("unknown", 1);
        assertEquals(2, events.recordedEvents.size());
        assertEquals(1, events.postedEvents.stream().filter(e -> e instanceof GeofenceReportEvent).count());
    }

    @Test
    public void oneLocationRequestASessionUnlessTheLimitIsIgnored() throws Exception {
        GeofenceManager manager = allowed();
        assertEquals(1, FusedLocationProviderClient.requests.size());
        assertEquals(100, FusedLocationProviderClient.requests.get(0).priority);
        // Without ignoring the limit, a second request in the same session adds nothing.
        manager.requestSingleLocationUpdate(false);
        assertEquals(1, FusedLocationProviderClient.requests.size());

        // its result asks for the geofences near the device
        Location location = new Location("fused");
        location.setLatitude(38.9);
        // The location reaches the manager through the intent of the first request, under the
        // location extra.
        FusedLocationProviderClient.intents.get(0).send(context, 0, new Intent().putExtra("location", location));
        idle();
        assertTrue(((EventManager) manager.eventDispatcher).postedEvents.get(0) instanceof LocationRequestEvent);

        // a new session soon after
        GeofenceManager next = allowedAgain();
        assertEquals(1, FusedLocationProviderClient.requests.size());
        // Passing true ignores the once-per-session limit, so a second request is added.
        next.requestSingleLocationUpdate(true);
        assertEquals(2, FusedLocationProviderClient.requests.size());
    }

    /**
     * Setting the account again without restarting the activity counts as a new session soon after
     * the first.
     */
    GeofenceManager allowedAgain() {
        new AndroidWebViewJavascriptInterface(activity).setAccountId("u1");
        return AppboyActionReceiver.geofenceManager;
    }
}
