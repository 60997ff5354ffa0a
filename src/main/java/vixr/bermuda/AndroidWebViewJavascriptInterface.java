package vixr.bermuda;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

import app.call.ChecksumFileReader;
import app.call.ChecksumFileWriter;
import app.call.ImageCaptureHandler;
import app.call.InterstitialLoader;
import app.call.InterstitialStateReporter;
import app.call.LocationFetcher;
import app.call.RoomItemRemover;
import app.call.ScreenCaptureRunnable;
import app.call.StorageBridge;

/**
 * The page's handle on the app, registered as "MyAndroid". Each method hands the call on to the
 * class that does the work.
 */
public class AndroidWebViewJavascriptInterface {
    public MainActivity mainActivity;

    public AndroidWebViewJavascriptInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void pageReady() {
        mainActivity.onPageReady();
    }

    // "camera" or "mic": the answer reaches the page as OnPermissionChanged
    @JavascriptInterface
    public void requestPermission(String name) {
        String permission = "camera".equals(name) ? Manifest.permission.CAMERA : Manifest.permission.RECORD_AUDIO;
        if (ContextCompat.checkSelfPermission(mainActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            mainActivity.permissionManager.handlePermissionResult(permission, PackageManager.PERMISSION_GRANTED);
        } else {
            ActivityCompat.requestPermissions(mainActivity, new String[]{permission}, MainActivity.REQUEST_PAGE_PERMISSION);
        }
    }

    @JavascriptInterface
    public void requestOverlayPermission() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.permissionManager.requestOverlayPermission();
            }
        });
    }

    // the country and city reach the page as locationChanged
    @JavascriptInterface
    public void getLocation() {
        new Thread(new LocationFetcher(mainActivity.locationResolver)).start();
    }

    @JavascriptInterface
    public void setItem(String name, String text) {
        StorageBridge storage = mainActivity.storageBridge;
        if (!storage.fileNames.contains(name)) {
            storage.fileNames.addElement(name);
        }
        storage.getWorker().enqueue(new ChecksumFileWriter(storage, text, name));
    }

    // the text reaches the page as OnAppStorageRead(callbackId, text), null when missing or damaged
    @JavascriptInterface
    public void getItem(String name, int callbackId) {
        StorageBridge storage = mainActivity.storageBridge;
        storage.getWorker().enqueue(new ChecksumFileReader(storage, name, callbackId));
    }

    @JavascriptInterface
    public void removeItem(String name) {
        mainActivity.storageBridge.removeFile(name);
    }

    // a room's items are named bmd_<room>_<n>_<a>_<b>_<c>
    @JavascriptInterface
    public void removeRoomItems(String roomId) {
        StorageBridge storage = mainActivity.storageBridge;
        ArrayList<String> names = new ArrayList<>();
        for (String name : storage.fileNames.toArray(new String[0])) {
            Matcher matcher = StorageBridge.FILE_NAME_PATTERN.matcher(name);
            if (matcher.matches() && matcher.group(1).equals(roomId)) {
                names.add(name);
                storage.fileNames.removeElement(name);
            }
        }
        storage.getWorker().enqueue(new RoomItemRemover(storage, names));
    }

    // an http or data: image, saved under Pictures once storage may be written
    @JavascriptInterface
    public void saveImageToGallery(String imageUrl, String fileName) {
        StorageBridge storage = mainActivity.storageBridge;
        storage.imageUrl = imageUrl;
        storage.fileName = fileName;
        storage.taskRunner.requestPermission(storage, Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.REQUEST_SAVE_IMAGE);
    }

    // "camera", "file" or a MIME type; the picture comes back as OnImageUpdated, scaled to maxSize on
    // its longer side and encoded at quality, a file as OnChosenFile
    @JavascriptInterface
    public void pickFile(String type, int quality, int maxSize) {
        mainActivity.imageCaptureHandler.pickFile(type, quality, maxSize);
    }

    // the file reaches the page in chunks as OnReadFileData(id, seq, base64)
    @JavascriptInterface
    public void readFile(int id, int blocksize, String path) {
        ImageCaptureHandler handler = mainActivity.imageCaptureHandler;
        ImageCaptureHandler.FileReaderThread reader = handler.new FileReaderThread(id, blocksize, new File(path));
        handler.runningReaders.put(id, reader);
        reader.start();
    }

    @JavascriptInterface
    public void cancelReadFile(int id) {
        ImageCaptureHandler.FileReaderThread reader = mainActivity.imageCaptureHandler.runningReaders.get(id);
        if (reader != null) {
            reader.cancelled = true;
        }
    }

    // the window as a JPEG data URI, through OnCapturedScreen; one at a time
    @JavascriptInterface
    public void captureScreen(int width, int height, int quality) {
        if (mainActivity.eventPending.compareAndSet(false, true)) {
            mainActivity.runOnUiThread(new ScreenCaptureRunnable(mainActivity, width, height, quality));
        }
    }

    @JavascriptInterface
    public void loadInterstitialAd() {
        mainActivity.runOnUiThread(new InterstitialLoader(mainActivity));
    }

    // the answer is OnInterstitialAdReadyState(true|false)
    @JavascriptInterface
    public void getInterstitialAdState() {
        mainActivity.runOnUiThread(new InterstitialStateReporter(mainActivity));
    }

    // the signed-in account, whose pushes the app takes
    @JavascriptInterface
    public void setAccountId(String uid) {
        MyApplication.setFbUid(uid);
    }

    @JavascriptInterface
    public void startForegroundWork(String title, String text, String url, String body, int interval) {
        BForegroundService.startForegroundWork(mainActivity, title, text, url, body, interval);
    }

    @JavascriptInterface
    public void stopForegroundWork() {
        BForegroundService.stopForegroundWork(mainActivity);
    }

    @JavascriptInterface
    public void logout() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.splashFragment.signOutProvider(MyApplication.sessionId);
            }
        });
    }
}
