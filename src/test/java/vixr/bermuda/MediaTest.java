/*
 * Robolectric tests, run with native graphics so that bitmap compression and decoding really
 * happen, for the bridge's media paths: picking pictures and files, the camera, chunked file
 * reads, screenshots and the interstitial ad state. Most tests open the page, grant the needed
 * permission and call a bridge method. They then answer the activity the app started, usually
 * through picked(), and read the JSON or data URI the app passed back to the page. The helpers
 * argument and decode take those scripts apart, and picture writes blank PNG files of a given size
 * to feed the picker and the camera.
 */
package vixr.bermuda;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTestBase {

    // the JSON text that a script hands the page as its one argument
    static JSONObject argument(String script) throws Exception {
        // The text between the first '(' and the last ')' is wrapped in brackets and parsed as a
        // JSON array, which unescapes a quoted string argument; that first element is then parsed
        // as an object. For AndroidHandler.OnChosenFile("{\"size\":3}") this gives an object whose
        // size is 3.
        return new JSONObject(new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(0));
    }

    static Bitmap decode(String dataUri) {
        // Everything after the first comma is base64. Each "%20" is first turned into a newline,
        // which the decoder skips.
        byte[] jpeg = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1).replace("%20", "\n"), 0);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * The PNG comes from a freshly created bitmap, so only its width, height and byte size matter
     * to the tests.
     */
    File picture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // the picker or the camera that the app started answers
    void picked(int requestCode, int resultCode, Intent data) {
        // The next activity started for a result must carry the expected request code before the
        // result is handed back; idle() then lets the app send its scripts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    @Test
    public void aPhotoFromTheGalleryComesBackScaled() throws Exception {
        pageStarted();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With a limit of 100, the 200 by 150 picture below comes back 100 wide and 75 high,
        // keeping its 4:3 shape.
        bridge.pickFile("file", 90, 100);
        File photo = picture(new File(activity.getCacheDir(), "photo.png"), 200, 150);
        // Picture picks use request code 1000 here; the plain file pick further down uses 1002.
        picked(1000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        JSONObject image = argument(script("AndroidHandler.OnImageUpdated("));
        assertEquals(100, image.getInt("width"));
        Bitmap scaled = decode(image.getString("image"));
        assertEquals(100, scaled.getWidth());
        assertEquals(75, scaled.getHeight());
        // The size sent with the chosen file is that of the original file, not of the scaled JPEG.
        assertEquals(photo.length(), argument(script("AndroidHandler.OnChosenFile(")).getLong("size"));
    }

    // a gallery whose picture is only online, at this address
    public static class OnlineGallery extends ContentProvider {
        static String url;
        public boolean onCreate() { return true; }
        /**
         * Every query, whatever its arguments, answers one row whose _data column holds the static
         * url, which the test sets before registering the provider.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{url});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anOnlinePhotoIsDownloadedAndStaysReadable() throws Exception {
        server.files.put("/p.png", AppServer.image(0xFF00FF00));
        OnlineGallery.url = server.url + "/p.png";
        Robolectric.setupContentProvider(OnlineGallery.class, "gallery");
        pageStarted();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.pickFile("file", 90, 1000);
        picked(1000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals(160, argument(script("AndroidHandler.OnImageUpdated(")).getInt("height"));
        JSONObject chosen = argument(script("AndroidHandler.OnChosenFile("));
        File copy = new File(chosen.getString("path"));
        // The path sent to the page must still exist after the callback, and its length must equal
        // the reported size.
        assertTrue(copy.exists());
        assertEquals(copy.length(), chosen.getLong("size"));
    }

    @Test
    public void aPhotoFromTheCamera() throws Exception {
        pageStarted();
        grant(Manifest.permission.CAMERA);
        bridge.pickFile("camera", 90, 1000);
        // The camera request is taken by hand so its action can be checked and the picture written
        // into the app's temporary file before the result is delivered.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        picture(activity.imageCaptureHandler.tempImageFile, 64, 48);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The short sleep and two seconds of looper time give the processing room to finish before
        // the script is read.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(48, argument(script("AndroidHandler.OnImageUpdated(")).getInt("height"));
        // The temporary camera file is removed once its picture has been sent.
        assertFalse(activity.imageCaptureHandler.tempImageFile.exists());
    }

    @Test
    public void aFileComesWithItsNameAndSize() throws Exception {
        pageStarted();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.pickFile("application/pdf", 90, 1000);
        File file = new File(activity.getCacheDir(), "terms.pdf");
        // The content is 14 bytes long, which is the size expected below.
        Files.write(file.toPath(), "%PDF-1.4 terms".getBytes());
        picked(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        JSONObject chosen = argument(script("AndroidHandler.OnChosenFile("));
        assertEquals(file.getPath(), chosen.getString("path"));
        // A pick that is not an image is reported with type other and its own path.
        assertEquals("other", chosen.getString("type"));
        assertEquals(14, chosen.getLong("size"));
    }

    @Test
    public void aCancelledOrRefusedPickSendsNoPicture() throws Exception {
        pageStarted();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.pickFile("file", 90, 100);
        // A cancelled pick sends null in place of a picture.
        picked(1000, Activity.RESULT_CANCELED, null);
        assertEquals("AndroidHandler.OnImageUpdated(null)", lastScript());

        bridge.pickFile("camera", 90, 100);
        // Refusing the camera permission sends the permissionerr marker instead.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("AndroidHandler.OnImageUpdated(\"permissionerr\")", lastScript());
    }

    @Test
    public void aFileIsReadInChunksUntilCancelled() throws Exception {
        pageStarted();
        File file = new File(activity.getCacheDir(), "ten.bin");
        Files.write(file.toPath(), "0123456789".getBytes());
        // Reader 5 reads in four-byte chunks, and the second argument counts the chunks. Ten bytes
        // give chunks 0, 1 and 2 of 4, 4 and 2 bytes, and the call with 3 and null ends the read,
        // after which the reader is no longer kept.
        bridge.readFile(5, 4, file.getPath());
        assertEquals("AndroidHandler.OnReadFileData(5, 0, 'MDEyMw==')", script("AndroidHandler.OnReadFileData(5, 0"));
        script("AndroidHandler.OnReadFileData(5, 3, null)");
        assertFalse(activity.imageCaptureHandler.runningReaders.containsKey(5));

        // a reader that waits for its data is cancelled
        File fifo = new File(activity.getCacheDir(), "fifo");
        // mkfifo makes a named pipe, so the reader blocks on it until data is written.
        new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
        bridge.readFile(6, 4, fifo.getPath());
        // Opening the pipe for writing waits until the reader has it open, so cancelReadFile
        // reaches a live reader; the read must then end with -1 and null.
        try (FileOutputStream writer = new FileOutputStream(fifo)) {
            bridge.cancelReadFile(6);
            writer.write("abcd".getBytes());
        }
        script("AndroidHandler.OnReadFileData(6, -1, null)");
    }

    @Test
    public void aScreenshotAtTheAskedSizeOneAtATime() throws Exception {
        pageStarted();
        // The screenshot must come back at exactly the asked 100 by 50.
        bridge.captureScreen(100, 50, 80);
        String screenshot = script("javascript:AndroidHandler.OnCapturedScreen('data:image/jpeg");
        // The data URI sits between the single quotes of the script.
        Bitmap bitmap = decode(screenshot.substring(screenshot.indexOf('\'') + 1, screenshot.lastIndexOf('\'')));
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        // eventPending must clear after the capture before the test sets the flag by hand below.
        waitFor(() -> !activity.eventPending.get());

        // With the flag held set, a new capture must send nothing even after time to run.
        activity.eventPending.set(true);
        scripts.clear();
        bridge.captureScreen(100, 50, 80);
        Thread.sleep(200);
        idle();
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void theInterstitialAdIsLoadedAtStartAndOnRequest() throws Exception {
        pageStarted();
        bridge.getInterstitialAdState();
        idle();
        assertEquals("AndroidHandler.OnInterstitialAdReadyState(true)", lastScript());

        // The ad loaded at start reported ready. A fresh InterstitialAd replaces it and reports
        // not ready until loadInterstitialAd is called.
        activity.interstitialAd = new InterstitialAd();
        bridge.getInterstitialAdState();
        idle();
        assertEquals("AndroidHandler.OnInterstitialAdReadyState(false)", lastScript());
        bridge.loadInterstitialAd();
        bridge.getInterstitialAdState();
        idle();
        assertEquals("AndroidHandler.OnInterstitialAdReadyState(true)", lastScript());
    }
}
