/*
 * Tests of the JavaScript bridge the page calls. Each test starts the app against the local
 * server, calls a bridge method as the page would, and answers any permission or dialog Android
 * would show. It then checks the script the app gives back to the page, the files it writes, or
 * the intent it starts. Worker-thread answers are awaited with waitFor, which polls and runs the
 * main looper in between.
 */
package vixr.bermuda;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.call.WebViewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTestBase {
    @Test
    public void cameraAndMicrophonePermissionsReachThePage() {
        // pageStarted starts the activity and calls pageReady, so that the bridge is set.
        pageStarted();
        bridge.requestPermission("camera");
        // Granting before answering makes the app's later check of the permission see it as
        // granted; a grant becomes 1 in the script and a denial -1.
        grant(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("AndroidHandler.OnPermissionChanged(\"camera\", 1)", lastScript());

        bridge.requestPermission("mic");
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("AndroidHandler.OnPermissionChanged(\"mic\", -1)", lastScript());

        // granted already: no question asked
        bridge.requestPermission("camera");
        idle();
        // The last request is still the microphone one, which shows that asking for the camera
        // again made no new request.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("AndroidHandler.OnPermissionChanged(\"camera\", 1)", lastScript());
    }

    @Test
    public void theOverlayPermissionOpensItsSettings() {
        pageStarted();
        bridge.requestOverlayPermission();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The test fixes the request code that the app uses for the overlay settings screen.
        assertEquals(4000, settings.requestCode);
    }

    // the geocoding service, which answers with one address
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Starts empty, so the geocoder answers with no address until a test puts one here.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void theLocationIsTheCountryAndCityOrNull() throws Exception {
        pageStarted();
        bridge.getLocation();
        // Without a location permission the page gets null.
        waitFor(() -> "javascript:AndroidHandler.locationChanged(null)".equals(lastScript()));

        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(38.9);
        location.setLongitude(1.4);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.ENGLISH);
        address.setCountryCode("ES");
        address.setAdminArea("Balearic Islands");
        OneAddressGeocoder.addresses = Collections.singletonList(address);
        bridge.getLocation();
        // coarse only: the cached address stays the answer
        Thread.sleep(300);
        idle();
        // The address's admin area is passed on as cityName, and its country code as countryCode.
        assertEquals("javascript:AndroidHandler.locationChanged('{\"countryCode\":\"ES\",\"cityName\":\"Balearic Islands\"}')", lastScript());
    }

    @Test
    public void itemsAreStoredReadAndRemoved() throws Exception {
        pageStarted();
        // The part after "bmd_" is what removeRoomItems("5") matches: only the bmd_5 file is
        // removed and the bmd_6 file stays.
        bridge.setItem("bmd_5_1_a_b_c", "hello");
        bridge.setItem("bmd_6_1_a_b_c", "other");
        bridge.getItem("bmd_5_1_a_b_c", 7);
        waitFor(() -> "AndroidHandler.OnAppStorageRead(7,\"hello\")".equals(lastScript()));
        // any text comes back as it was stored
        bridge.setItem("bmd_5_2_a_b_c", "l'été\\\n");
        bridge.getItem("bmd_5_2_a_b_c", 10);
        // The stored backslash and newline come back escaped as \\ and \n inside the JavaScript
        // string.
        waitFor(() -> "AndroidHandler.OnAppStorageRead(10,\"l'été\\\\\\n\")".equals(lastScript()));
        bridge.getItem("missing", 8);
        // A missing key answers null, with a space after the comma, unlike the quoted form.
        waitFor(() -> "AndroidHandler.OnAppStorageRead(8, null)".equals(lastScript()));

        bridge.removeRoomItems("5");
        File files = activity.getFilesDir();
        waitFor(() -> !new File(files, "bmd_5_1_a_b_c").exists());
        assertTrue(new File(files, "bmd_6_1_a_b_c").exists());

        // a damaged file reads back as nothing
        try (FileOutputStream out = activity.openFileOutput("bmd_6_1_a_b_c", 0)) {
            // The file is overwritten with other bytes. The next read answers null, and the file
            // is deleted afterwards.
            out.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 'x'});
        }
        bridge.getItem("bmd_6_1_a_b_c", 9);
        waitFor(() -> "AndroidHandler.OnAppStorageRead(9, null)".equals(lastScript()));
        waitFor(() -> !new File(files, "bmd_6_1_a_b_c").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreSavedToTheGallery() throws Exception {
        // The local server serves a red PNG at this path for the first save.
        server.files.put("/photo.png", AppServer.image(0xFFFF0000));
        pageStarted();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Images are expected in an IBIZA folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IBIZA");
        bridge.saveImageToGallery(server.url + "/photo.png", "a.jpg");
        // A save counts as done once the media scanner has been given its absolute path.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "a.jpg").getAbsolutePath()));

        // A data URI is decoded in place, with no request to the server.
        String dataUri = "data:image/png;base64," + Base64.encodeToString(AppServer.image(0xFF0000FF), Base64.NO_WRAP);
        bridge.saveImageToGallery(dataUri, "b.jpg");
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "b.jpg").getAbsolutePath()));
        assertTrue(new File(folder, "b.jpg").length() > 0);

        // a picture of the same name at another address is not the one saved before
        server.files.put("/other/photo.png", AppServer.image(0xFF0000FF));
        bridge.saveImageToGallery(server.url + "/other/photo.png", "c.jpg");
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "c.jpg").getAbsolutePath()));
        // A blue pixel shows that c.jpg holds the blue image from /other/, not the red one saved
        // earlier under the same file name.
        assertTrue(Color.blue(BitmapFactory.decodeFile(new File(folder, "c.jpg").getPath()).getPixel(5, 5)) > 200);
    }

    @Test
    public void savingWithoutPermissionIsRefused() {
        pageStarted();
        // Storage isn't granted here, so the save asks for it first; the denial below ends in a
        // toast.
        bridge.saveImageToGallery("data:image/png;base64,AAAA", "c.jpg");
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains("c.jpg"));
    }
}
