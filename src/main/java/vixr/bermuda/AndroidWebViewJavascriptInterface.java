package vixr.bermuda;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Date;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import app.call.LocalSinkDetachTask;
import io.realm.Realm;
import app.call.CallStartTask;
import app.call.CameraFacingSetter;
import app.call.ChecksumFileReader;
import app.call.ChecksumFileWriter;
import app.call.ExposureSetter;
import app.call.ImageCaptureHandler;
import app.call.InterstitialLoader;
import app.call.InterstitialStateReporter;
import app.call.LocationFetcher;
import app.call.RestartRunnable;
import app.call.RoomItemRemover;
import app.call.ScreenCaptureRunnable;
import app.call.StorageBridge;
import app.call.TrackEnableTask;
import app.call.VideoCaptureHandler;
import app.call.VideoReleaser;
import app.call.WebRtcSession;
import app.filter.gl.FilterHost;
import app.filter.gl.GlRenderer;
import app.billing.GlHelper;
import app.detector.BitmapLoadTask;
import app.detector.DetectionReporter;
import app.detector.NudityDetector;
import app.face.effect.StickerSceneLoader;
import app.sticker.core.StickerSession;
import app.realmstore.DeleteMessageTransaction;
import app.realmstore.DeleteRoomSettingTransaction;
import app.realmstore.InsertRoomSettingTransaction;
import app.realmstore.RealmChatStore;
import app.realmstore.SetMessageUpdatedAtTransaction;
import vixr.bermuda.chat.model.MessageDto;
import vixr.bermuda.chat.model.RoomDto;

/**
 * The page's handle on the app, registered as "MyAndroid". Each method hands the call on to the
 * class that does the work.
 */
public class AndroidWebViewJavascriptInterface {
    public MainActivity mainActivity;
    public final Map<Integer, NudityDetector> detectors = new ConcurrentHashMap<>();
    // the chat store, which tells the page once when the device runs out of space
    public final RealmChatStore store = new RealmChatStore();

    public class OutOfStorageHandler implements RealmChatStore.OutOfStorageListener {
        public final AndroidWebViewJavascriptInterface owner;

        public OutOfStorageHandler(AndroidWebViewJavascriptInterface owner) {
            this.owner = owner;
        }
    }

    public AndroidWebViewJavascriptInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        store.outOfStorageListener = new OutOfStorageHandler(this);
    }

    // a write to the chat store, when there is room for it
    public void write(Realm.Transaction transaction) {
        try {
            store.checkStorageSpace();
        } catch (OutOfMemoryError e) {
            store.notifyOutOfStorage();
            return;
        }
        Realm.getDefaultInstance().executeTransaction(transaction);
    }

    // rooms as the page's JSON array
    @JavascriptInterface
    public void saveRooms(final String json) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(RoomDto.toRealmObjects(RoomDto.createAllFromJson(json)));
            }
        });
    }

    // messages, with their gifts, as the page's JSON array
    @JavascriptInterface
    public void saveMessages(final String json) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(MessageDto.toRealmObjects(MessageDto.createAllFromJson(json)));
            }
        });
    }

    @JavascriptInterface
    public void deleteMessage(String messageId) {
        write(new DeleteMessageTransaction(store, messageId));
    }

    // the room, its messages up to its removal and its settings
    @JavascriptInterface
    public void deleteRoom(String uid, String otherId) {
        write(new DeleteRoomSettingTransaction(store, uid, otherId));
    }

    // the room's messages up to the time
    @JavascriptInterface
    public void deleteMessagesUpTo(String uid, String otherId, long time) {
        write(new SetMessageUpdatedAtTransaction(store, uid, otherId, time));
    }

    @JavascriptInterface
    public void setRoomSetting(String uid, String otherId, String key, String jsonValue) {
        write(new InsertRoomSettingTransaction(store, uid, otherId, key, jsonValue));
    }

    // -1 when the room or its removal time is missing
    @JavascriptInterface
    public long getRoomRemovedAt(String uid, String otherId) {
        return store.getRoomRemovedAt(Realm.getDefaultInstance(), uid, otherId);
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

    // a video tile under the web view, in percent of the view; scaleMode is a GlHelper.ScaleMode
    @JavascriptInterface
    public void createTile(int id, int x, int y, int width, int height, String scaleMode, boolean scaleContent) {
        mainActivity.glRenderer.createItem(id, x, y, width, height, GlHelper.ScaleMode.valueOf(scaleMode), scaleContent);
        mainActivity.glRenderer.requestRedraw();
    }

    public FilterHost tile(int id) {
        synchronized (mainActivity.glRenderer.items) {
            for (FilterHost item : mainActivity.glRenderer.items) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    @JavascriptInterface
    public void removeTile(int id) {
        final FilterHost item = tile(id);
        synchronized (mainActivity.glRenderer.items) {
            mainActivity.glRenderer.items.remove(item);
        }
        // on the GL thread, where its textures are
        mainActivity.glRenderer.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                item.release();
            }
        });
        mainActivity.glRenderer.requestRedraw();
    }

    // a FilterPipeline name such as "SEPIA", with its args JSON for a custom filter
    @JavascriptInterface
    public void setFilter(int id, String name, String args) {
        tile(id).setFilter(name, args);
    }

    @JavascriptInterface
    public void setFrameRate(int fps, boolean continuous) {
        mainActivity.glRenderer.setFrameRate(fps, continuous);
    }

    @JavascriptInterface
    public void requestRedraw() {
        mainActivity.glRenderer.requestRedraw();
    }

    // the tile's next frame comes back as OnScreenCapture2(requestId, {"normal", "small"})
    @JavascriptInterface
    public void captureFrame(int id, int requestId, int width, int height, int thumbWidth, int thumbHeight, boolean sound, int quality) {
        new VideoCaptureHandler(mainActivity, tile(id), requestId).requestCapture(width, height, thumbWidth, thumbHeight, sound, quality);
        mainActivity.glRenderer.requestRedraw();
    }

    @JavascriptInterface
    public void cancelCapture(int id) {
        new VideoCaptureHandler(mainActivity, tile(id), -1).cancelCapture();
    }

    // OnVideoReady(requestId) once the tile shows video
    @JavascriptInterface
    public void requestVideoReady(int id, int requestId) {
        new VideoCaptureHandler(mainActivity, tile(id), requestId).requestVideoReady();
        mainActivity.glRenderer.requestRedraw();
    }

    @JavascriptInterface
    public void cancelVideoReady(int id) {
        new VideoCaptureHandler(mainActivity, tile(id), -1).cancelVideoReady();
    }

    // nudity detection on a tile's video (no tile for pictures only); thresholds is a JSON array of
    // {id, score}; the results reach the page as OnObjectDetected
    @JavascriptInterface
    public void startDetection(int tileId, int detectorId, int intervalMs, float minScore, String thresholds, boolean needBitmap) {
        NudityDetector detector = new NudityDetector(detectorId);
        detector.intervalMs = intervalMs;
        detector.minScore = minScore;
        detector.thresholds = detector.parseThresholds(thresholds);
        detector.needBitmap = needBitmap;
        detector.listener = new DetectionReporter(mainActivity);
        detector.active = true;
        detectors.put(detectorId, detector);
        FilterHost item = tile(tileId);
        if (item != null) {
            item.detector = detector;
        }
    }

    // a picture given as a data URI
    @JavascriptInterface
    public void checkPicture(int detectorId, int pictureId, String dataUri) {
        NudityDetector detector = detectors.get(detectorId);
        detector.workerHandler.post(new BitmapLoadTask(detector, dataUri, pictureId, SystemClock.elapsedRealtime(),
                detector.needBitmap, detector.listener, detector.minScore, detector.thresholds));
    }

    @JavascriptInterface
    public void stopDetection(int detectorId) {
        NudityDetector detector = detectors.remove(detectorId);
        synchronized (mainActivity.glRenderer.items) {
            for (FilterHost item : mainActivity.glRenderer.items) {
                if (item.detector == detector) {
                    item.detector = null;
                }
            }
        }
        detector.release();
    }

    // the local camera and microphone on the tile, offered to the other side: the offer and its
    // candidates reach the page as nativeRTC_sendMessage
    @JavascriptInterface
    public void startCall(int localTileId, boolean frontCamera) {
        mainActivity.webRtcManager.localRenderer = tile(localTileId);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.audioRouter.start();
            }
        });
        WebRtcSession.executor.execute(new CallStartTask(mainActivity.webRtcManager, frontCamera));
    }

    // the other side's offer, answered by the viewer peer; its video goes to the tile
    @JavascriptInterface
    public void setRemoteOffer(int remoteTileId, final String json) {
        final WebRtcSession session = mainActivity.webRtcManager;
        session.remoteRenderer = tile(remoteTileId);
        WebRtcSession.executor.execute(new Runnable() {
            @Override
            public void run() {
                session.answerPeer = session.new PeerSession("viewer");
                // the candidates that came first wait in the peer for its remote description
                for (String candidate : viewerCandidates) {
                    session.answerPeer.addCandidate(session.answerPeer.encoder.fromJson(candidate, IceCandidate.class));
                }
                viewerCandidates.clear();
                session.answerPeer.setRemoteSdp(session.answerPeer.encoder.fromJson(json, SessionDescription.class));
            }
        });
    }

    // the other side's answer to the offer
    @JavascriptInterface
    public void setRemoteAnswer(final String json) {
        final WebRtcSession session = mainActivity.webRtcManager;
        WebRtcSession.executor.execute(new Runnable() {
            @Override
            public void run() {
                session.offerPeer.setRemoteSdp(session.offerPeer.encoder.fromJson(json, SessionDescription.class));
            }
        });
    }

    // viewer candidates that came before the offer, kept on the call executor until setRemoteOffer
    public final ArrayList<String> viewerCandidates = new ArrayList<>();

    // a candidate of the other side for the "offer" or the "viewer" peer
    @JavascriptInterface
    public void addIceCandidate(final String peer, final String json) {
        final WebRtcSession session = mainActivity.webRtcManager;
        WebRtcSession.executor.execute(new Runnable() {
            @Override
            public void run() {
                WebRtcSession.PeerSession target = "viewer".equals(peer) ? session.answerPeer : session.offerPeer;
                if (target == null && "viewer".equals(peer)) {
                    viewerCandidates.add(json);
                    return;
                }
                target.addCandidate(target.encoder.fromJson(json, IceCandidate.class));
            }
        });
    }

    @JavascriptInterface
    public void hangUp() {
        WebRtcSession.executor.execute(new VideoReleaser(mainActivity.webRtcManager));
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.audioRouter.stop();
            }
        });
    }

    @JavascriptInterface
    public void switchCamera(boolean front) {
        WebRtcSession.executor.execute(new CameraFacingSetter(mainActivity.webRtcManager, front));
    }

    @JavascriptInterface
    public void setExposure(int exposure) {
        WebRtcSession.executor.execute(new ExposureSetter(mainActivity.webRtcManager, exposure));
    }

    @JavascriptInterface
    public void setMuted(boolean muted) {
        WebRtcSession.executor.execute(new TrackEnableTask(mainActivity.webRtcManager, !muted));
    }

    @JavascriptInterface
    public void restartCapture() {
        WebRtcSession.executor.execute(new RestartRunnable(mainActivity.webRtcManager));
    }

    // the local camera also shows on this tile
    @JavascriptInterface
    public void setLocalPreview(int tileId) {
        mainActivity.localVideoSink.setTargets(tile(tileId), null);
    }

    @JavascriptInterface
    public void detachLocalPreview() {
        WebRtcSession.executor.execute(new LocalSinkDetachTask(mainActivity));
    }

    // transcribes the call's microphone until the final result or the timeout (ms): partial results
    // reach the page as OnIntermediateSpeechDetected, the final one as OnSpeechDetected; false when
    // no audio comes
    @JavascriptInterface
    public boolean startSpeech(String token, long expiresAt, String locale, int timeoutMs) {
        return mainActivity.speechRecognizer.startSession(token, new Date(expiresAt), locale, timeoutMs);
    }

    @JavascriptInterface
    public void stopSpeech() {
        mainActivity.speechRecognizer.stopRecognition();
    }

    // a sticker set on the face in the tile's video, downloaded first when it is not installed
    @JavascriptInterface
    public void loadSticker(int tileId, String name) {
        FilterHost item = tile(tileId);
        releaseSticker(item.stickers);
        item.stickers = new StickerSceneLoader(name, mainActivity, item.faceSession);
    }

    @JavascriptInterface
    public void removeSticker(int tileId) {
        FilterHost item = tile(tileId);
        releaseSticker(item.stickers);
        item.stickers = null;
    }

    @JavascriptInterface
    public void hideSticker(int tileId, boolean hidden) {
        tile(tileId).stickers.hidden = hidden;
    }

    // on the GL thread, where its textures are
    public void releaseSticker(final StickerSession session) {
        if (session != null) {
            mainActivity.glRenderer.glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    session.release();
                }
            });
        }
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
