/*
 * Loads a face sticker into a StickerSession: it finds the sticker's JSON config in the app assets
 * or in external storage, builds one renderer per configured item, and feeds each renderer bitmaps
 * from frame folders or a zip. If the sticker is not installed the constructor starts a download
 * and loading begins from onProgress at 100; otherwise the constructor starts loading at once, in
 * both cases on a new thread. The inherited state moves from NO through LOADING_BITMAP to
 * LOADED_BITMAP, and isReady sets COMPLETED. A release arriving while bitmaps load is held back
 * and carried out when loadSticker finishes.
 */
package app.face.effect;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.gesture.BitmapPool;
import app.gesture.Expression;
import app.gesture.FaceSession;

import app.sticker.core.StickerConfig;
import app.sticker.core.StickerDownloader;
import app.sticker.core.StickerRenderer;
import app.sticker.core.StickerSession;
import app.sticker.core.StickerSet;

import vixr.bermuda.MainActivity;

public class StickerSceneLoader extends StickerSession implements StickerDownloader.ProgressListener {
    /**
     * Set by release when it is called during LOADING_BITMAP; loadSticker checks it under the lock
     * at its end and then releases for real.
     */
    public boolean deferredRelease = false;
    /**
     * True when the config was found in the assets folder; every later read in this loader then
     * goes through the AssetManager instead of the file system.
     */
    public boolean loadedFromAssets = false;
    /**
     * Full path of the config JSON; assetsPath is the folder holding it and is the root for frame
     * and zip lookups.
     */
    public String configPath = null;
    public String assetsPath = null;

    public StickerSceneLoader(String stickerName, MainActivity mainActivity, BitmapPool bitmapPool) {
        super(stickerName, mainActivity, bitmapPool);

        // Sticker not installed yet: download it first, loading starts once the download completes
        StickerDownloader sd = StickerDownloader.getInstance();
        if (!sd.isInstalled(stickerName)) {
            sd.download(stickerName, this);
            return;
        }

        // Reset the tracked expression times of the face session
        if (bitmapPool instanceof FaceSession) {
            FaceSession faceSession = (FaceSession) bitmapPool;
            if (FaceSession.expressionEnabled) {
                // The map is cleared while holding its own monitor, and only when expression
                // tracking is on.
                synchronized (faceSession.expressionTimes) {
                    HashMap<Expression.ExpressionType, Long> expressionTimes = faceSession.expressionTimes;
                    if (expressionTimes != null) {
                        expressionTimes.clear();
                    }
                }
            }
        }

        // Start loading sticker
        try {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSticker();
                }
            }, "SnowStickerSceneThread0")).start();
        } catch(Throwable e) {
            // If the thread cannot start, nothing will ever load, so the session is released
            // straight away.
            e.printStackTrace();
            release();
        }
    }

    @Override
    public void onProgress(String s, int progress) {
        // Locked on this so a release on another thread cannot come between the released check and
        // starting the load; progress below 100 is ignored.
        synchronized (this) {
            if (released) {
                return;
            }
            if (progress == 100) {
                try {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadSticker();
                        }
                    }, "SnowStickerSceneThread1")).start();
                } catch(Exception e) {
                    e.printStackTrace();
                    release();
                }
            }
        }
    }

    @Override
    public synchronized void release() {
        if (released) {
            return;
        }
        if(state == SessionState.LOADING_BITMAP) {
            deferredRelease = true;
        } else {
            super.release();
        }
    }

    @Override
    public boolean isReady() {
        if (released) {
            return false;
        }
        else if (renderers.size() == 0) {
            return false;
        }

        boolean bReady = true;
        Iterator<StickerRenderer> it = renderers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (!((StickerRenderer) it.next()).isReady()) {
                bReady = false;
                break;
            }
        }
        if (!bReady) {
            for (StickerRenderer remove : renderers) {
                remove.cancel();
            }
            renderers.clear();
            return false;
        }
        state = SessionState.COMPLETED;
        return true;
    }

    /**
     * Picks the config, reads it fully into memory, hands it to loadBitmap and then performs any
     * release deferred during loading. When no config is found in either place it returns without
     * releasing the session.
     */
    public void loadSticker() {
        boolean fileExists = false;
        String stickerName = this.name;
        Activity ma = activity;

        // Checking for sticker existence first in assets folder then external storage
        // Looking for: `assets/sticker/%name%/*.json` file
        AssetManager am;

        try {
            am = ma.getAssets();
            if (am != null) {
                // Iterate string array
                String folderPath = "sticker/" + stickerName;
                // The first name ending in .json is taken as the config, so with several JSON
                // files the choice follows the listing order.
                String[] filesArray = am.list(folderPath);
                if(filesArray != null)
                    for(int i = 0; i < filesArray.length; ++i) {
                        String fileName = filesArray[i];
                        if(fileName.endsWith(".json")) {
                            this.loadedFromAssets = true;
                            this.assetsPath = folderPath;
                            this.configPath = folderPath + "/" + fileName;
                            fileExists = true;
                            break;
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!fileExists) {
            // Look for assets in sticker root (external storage)
            // Looking for: `<external files dir>/sticker/%name%/*.json`
            try {
                // getExternalFilesDir can return null when external storage is unavailable; the
                // resulting exception is caught and the sticker counts as not found.
                String prexix = ma.getExternalFilesDir(null).getPath();
                String folderPath = prexix + "/sticker/" + stickerName;
                File folderFile = new File(folderPath);

                if (folderFile.isDirectory()) {
                    String[] filesArray = folderFile.list();
                    for (int i = 0; i < filesArray.length; ++i) {
                        String fileName = filesArray[i];

                        // Same rule as for assets: the first .json name in the listing wins.
                        if (fileName.endsWith(".json")) {
                            this.assetsPath = folderPath;
                            this.configPath = folderPath + "/" + fileName;
                            fileExists = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If sticker files doesn't exist ... abort
        if (!fileExists) {
            return;
        }

        // Load json config
        InputStream inputStream = null;
        boolean jsonReadSuccess = false;
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        try {
            // The loadedFromAssets flag set during lookup picks the source, so the config is read
            // from wherever it was found.
            if(loadedFromAssets) {
                am = ma.getAssets();
                if(am == null)
                    return;

                inputStream = am.open(this.configPath);
            } else {
                File f = new File(this.configPath);
                inputStream = new FileInputStream(f);
            }

            // Quick and dirty read
            byte[] buf = new byte[4096];
            while (true) {
                int num = inputStream.read(buf);
                if (num != -1) {
                    json.write(buf, 0, num);
                } else {
                    break;
                }
            }

            // Reached only after read returned -1, so the JSON bytes are complete.
            jsonReadSuccess = true;
        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            // The stream is closed whether or not the read succeeded.
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }

        // if sticker json config exists
        if(jsonReadSuccess) {
            try {
                // Exceptions and failed config reads release the session. A false result from
                // loadBitmap does not.
                this.loadBitmap(json.toString("UTF-8"), this.assetsPath);
            } catch (Exception e) {
                e.printStackTrace();
                // the load did not finish, so the session is released now
                this.state = SessionState.NO;
                this.release();
            }
        } else {
            // An unreadable config releases the session at once; state is still NO here, so
            // release calls the inherited release directly.
            this.release();
        }

        // This runs whatever the outcome, to carry out a release requested during LOADING_BITMAP.
        // By now loadBitmap has left that state, so release() goes through to super.release().
        synchronized(this) {
            if (this.deferredRelease) {
                this.release();
            }
        }
    }

    /**
     * Moves the state from NO to LOADING_BITMAP, builds renderers from the JSON and loads their
     * bitmaps, ending in LOADED_BITMAP on success. Every failure path puts the state back to NO
     * and returns false. It refuses to run on a released session or when the state is not NO, so a
     * second load on the same session returns false.
     */
    public boolean loadBitmap(String json, String sourcePath) {
        SessionState previousState = SessionState.NO;

        synchronized(this) {
            if(released)
                return false;

            if(state != previousState) {
                String strState = "Failed loadBitmap(). Because: mLoadingState(" + state + ") != LoadingState.NO";
                return false;
            }
            // From here on a release call is deferred instead of run.
            state = SessionState.LOADING_BITMAP;
        }

        if(json == null) {
            state = previousState;
            return false;
        }

        boolean addedRenders = false;
        synchronized(this) {
            StickerSet ss = StickerSet.parse(json);
            if(ss != null) {
                Iterator<StickerConfig> iterator = ss.items.iterator();
                while(iterator.hasNext()) {
                    StickerConfig sc = iterator.next();
                    StickerRenderer sr;
                    // No matrix and an id other than FACE_SKIN_EX (ignoring case) gives
                    // FaceAnchorLayout when enabled and FaceOverlay otherwise; a matrix, or that
                    // id, gives FaceMaskDrawer whatever the enabled flag.
                    if (sc.matrix == null && (sc.getStickerId() == null || !sc.getStickerId().equalsIgnoreCase("FACE_SKIN_EX"))) {
                        if (sc.enabled) {
                            sr = new FaceAnchorLayout(this, sc);
                        } else {
                            sr = new FaceOverlay(this, sc);
                        }
                    } else {
                        sr = new FaceMaskDrawer(this, sc);
                    }
                    this.renderers.add(sr);
                }
                // An unparsable config (null StickerSet) or one with no items leaves no renderers,
                // so the load fails.
                if(renderers.size() != 0)
                    addedRenders = true;
            }
        }

        if(!addedRenders) {
            state = previousState;
            return false;
        }

        try {
            AssetManager assets = this.activity.getAssets();

            if (assets == null) {
                state = previousState;
                return false;
            }

            String[] list;
            // The listing decides the format: a folder with entries means per-renderer frame
            // folders, while an empty or null listing means the path itself is read as a zip.
            if (this.loadedFromAssets) {
                list = assets.list(sourcePath);
            } else {
                list = new File(sourcePath).list();
            }

            if(list != null && list.length != 0) {
                if (!this.loadFrames(sourcePath)) {
                    state = previousState;
                    return false;
                }
            } else {
                InputStream is = null;

                try {
                    if(this.loadedFromAssets)
                        is = assets.open(sourcePath);
                    else
                        is = new FileInputStream(new File(sourcePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    state = previousState;
                    return false;
                }

                ZipInputStream zipInputStream = new ZipInputStream(is);

                // loadFromZip returns false after dropping renderers it could not fill; both
                // streams are closed here before the state reverts, and a close failure lands in
                // the outer catch.
                if (!this.loadFromZip(zipInputStream)) {
                    zipInputStream.close();
                    is.close();
                    state = previousState;
                    return false;
                }

                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close and the load count as successful.
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            state = previousState;
            return false;
        }

        // Set without the lock; isReady later moves the state to COMPLETED.
        state = SessionState.LOADED_BITMAP;
        return true;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            this.release();
        } finally {
            super.finalize();
        }
    }

    /**
     * For each renderer reads frames for numbers 0 to frameCount-1 and applies every decoded
     * bitmap in order; missing or undecodable frames are skipped. Renderers left without any
     * bitmap are cancelled and removed, and the result tells whether any renderer remains.
     */
    public boolean loadFrames(String aPath) {
        AssetManager assets = this.activity.getAssets();
        Iterator<StickerRenderer> rendererIterator = this.renderers.iterator();

        while (rendererIterator.hasNext()) {
            StickerRenderer renderer = rendererIterator.next();
            String folderName = renderer.name;
            // Every renderer must be a TexturedFaceDrawer with a FaceEffectConfig. Otherwise the
            // ClassCastException reaches the catch in loadBitmap, which fails the load.
            int frameCount = ((FaceEffectConfig) ((TexturedFaceDrawer) renderer).config).frameCount;

            for (int frameNum = 0; frameNum < frameCount; ++frameNum) {
                StringBuilder fileNameBuilder = new StringBuilder();
                fileNameBuilder.append(aPath);
                fileNameBuilder.append("/");
                fileNameBuilder.append(folderName);
                fileNameBuilder.append("/");
                fileNameBuilder.append(folderName);
                fileNameBuilder.append("_");
                // Four-digit zero padding with a US locale keeps the digits the same on every
                // device: a renderer named hat reads <path>/hat/hat_0000.png, then hat_0001.png
                // and so on.
                fileNameBuilder.append(String.format(Locale.US, "%04d.png", frameNum));
                String fullPath = fileNameBuilder.toString();

                InputStream inputStream;
                try {
                    if (this.loadedFromAssets) {
                        inputStream = assets.open(fullPath);
                    } else {
                        File file = new File(fullPath);
                        inputStream = new FileInputStream(file);
                    }
                } catch (Exception e) {
                    // With more than one frame a missing file is simply skipped.
                    if (frameCount != 1) {
                        continue;
                    }

                    // A single frame may also be stored directly as `<path>/<name>`
                    StringBuilder singlePathBuilder = new StringBuilder();
                    singlePathBuilder.append(aPath);
                    singlePathBuilder.append("/");
                    singlePathBuilder.append(folderName);

                    try {
                        if (this.loadedFromAssets) {
                            inputStream = assets.open(singlePathBuilder.toString());
                        } else {
                            File singleFile = new File(singlePathBuilder.toString());
                            // From the file system the fallback path must be a regular file; a
                            // folder of that name is skipped.
                            if (!singleFile.isFile()) {
                                continue;
                            }

                            inputStream = new FileInputStream(singleFile);
                        }
                    } catch (Exception singleFrameError) {
                        continue;
                    }
                }

                Bitmap bm = null;
                try {
                    bm = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError e) {
                    try {
                        e.printStackTrace();
                        inputStream.close();
                        Iterator<StickerRenderer> cancelIterator = this.renderers.iterator();

                        while (cancelIterator.hasNext()) {
                            cancelIterator.next().cancel();
                        }

                        this.renderers.clear();
                        return false;
                    } catch (Exception closeError) {
                        closeError.printStackTrace();
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // A null bitmap means the data could not be decoded; that frame is skipped.
                if (bm == null) {
                    continue;
                }

                renderer.applyBitmap(bm);
                continue;
            }
        }

        // Removal goes through the iterator so the walk over renderers can go on after each drop.
        Iterator<StickerRenderer> cleanupIterator = this.renderers.iterator();

        while (cleanupIterator.hasNext()) {
            TexturedFaceDrawer drawer = (TexturedFaceDrawer) cleanupIterator.next();
            if (drawer.getBitmapCount() == 0) {
                drawer.cancel();
                cleanupIterator.remove();
            }
        }

        return this.renderers.size() != 0;
    }

    /**
     * Walks each entry of the zip stream once and gives each file entry's bitmap to every renderer
     * whose name matches it. A renderer matches when the entry name contains <name>/ or ends with
     * <name>, so hat/hat_0000.png and a bare entry named hat both go to the renderer hat. As in
     * loadFrames, renderers left without a bitmap are removed and the result is whether any
     * remain; any exception instead cancels and clears all renderers.
     */
    public boolean loadFromZip(ZipInputStream zipInputStream) {
        try {
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                if (zipEntry.isDirectory()) {
                    zipInputStream.closeEntry();
                } else {
                    Bitmap bitmap = null;
                    Iterator<StickerRenderer> rendererIterator = this.renderers.iterator();

                    while (rendererIterator.hasNext()) {
                        StickerRenderer renderer = rendererIterator.next();
                        String rendererName = renderer.name;
                        zipEntry.getName();
                        if (!zipEntry.getName().contains(renderer.name + "/") && !zipEntry.getName().endsWith(renderer.name)) {
                            continue;
                        }

                        // Decode the entry once, every further renderer gets its own copy
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeStream(zipInputStream);
                            // A failed decode leaves bitmap null, so the next matching renderer
                            // calls decodeStream again on the same entry.
                            if (bitmap == null) {
                                zipEntry.getName();
                                continue;
                            }
                        } else {
                            bitmap = bitmap.copy(bitmap.getConfig(), true);
                        }

                        renderer.applyBitmap(bitmap);
                    }

                    if (bitmap == null) {
                        zipEntry.getName();
                    }

                    // closeEntry skips any unread bytes of the entry so getNextEntry starts at the
                    // next one.
                    zipInputStream.closeEntry();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Iterator<StickerRenderer> cancelIterator = this.renderers.iterator();

            while (cancelIterator.hasNext()) {
               cancelIterator.next().cancel();
            }

            this.renderers.clear();
            return false;
        }

        Iterator<StickerRenderer> cleanupIterator = this.renderers.iterator();

        while (cleanupIterator.hasNext()) {
            TexturedFaceDrawer drawer = (TexturedFaceDrawer) cleanupIterator.next();
            if (drawer.getBitmapCount() == 0) {
                drawer.cancel();
                cleanupIterator.remove();
            }
        }

        return this.renderers.size() != 0;
    }
}
