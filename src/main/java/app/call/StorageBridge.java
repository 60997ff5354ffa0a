/*
 * Keeps the list of app-private file names ordered by modification time. It also owns the CRC32
 * shared by the checksum reader and writer, and starts one task queue thread on first use. After a
 * permission grant, it saves imageUrl, either an http URL or a base64 data URI, as a JPEG under
 * the public Pictures folder named after the app, then media-scans it and shows a toast.
 * removeFile drops a name from the list at once and deletes the file later on the worker. fileName
 * and imageUrl are read only when the grant is handled.
 */
package app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import app.billing.ImageUtils;
import app.billing.TaskQueueThread;

import com.ibizasama.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import vixr.bermuda.MainActivity;

public class StorageBridge implements PermissionManager.PermissionCallback {
    /**
     * Matches names of the bmd_ form: two digit groups, then three further groups. The greedy
     * first (.+) makes the last two groups split at the final two underscores.
     */
    public static Pattern FILE_NAME_PATTERN = Pattern.compile("^bmd_(\\d+)_(\\d+)_(.+)_(.+)_(.+)");
    public Context context;
    public CRC32 checksum;
    public TaskQueueThread worker;
    public MainActivity activity;
    public PermissionManager taskRunner;
    public String fileName, imageUrl;
    public Vector<String> fileNames;

    public StorageBridge(MainActivity mainActivity, PermissionManager permissionManager) {
        this.activity = mainActivity;
        this.context = mainActivity;
        this.taskRunner = permissionManager;
        this.checksum = new CRC32();
        // The lock on this guards fileNames; removeFile takes the same lock.
        synchronized (this) {
            this.fileNames = new Vector<>();
            File[] files = null;
            String[] fileList = this.context.fileList();
            // A null result from fileList is treated as no files.
            if (fileList == null) {
                files = new File[0];
            } else {
                File[] fileArr = new File[fileList.length];
                for (int i = 0; i < fileList.length; i++) {
                    fileArr[i] = new File(this.context.getFilesDir(), fileList[i]);
                }
                files = fileArr;
            }
            // After sorting, bmd_ files come first, from oldest to newest, followed by all other
            // files.
            Arrays.sort(files, new ModifiedTimeComparator(this));
            for (File file : files) {
                this.fileNames.addElement(file.getName());
            }
        }
    }

    /**
     * Synchronized so that concurrent callers share one worker thread instead of each starting its
     * own.
     */
    public final synchronized TaskQueueThread getWorker() {
        if (this.worker == null) {
            this.worker = new TaskQueueThread();
            this.worker.start();
        }
        return this.worker;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        if (!granted) {
            // The request code is ignored. Toasts are posted to the UI thread because this
            // callback may arrive on another thread.
            this.activity.runOnUiThread(new ToastRunnable(this, "No permission"));
        } else {
            getWorker().enqueue(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fileOutputStream = null;
                    File file;
                    try {
                        Bitmap bitmap = null;
                        if (imageUrl.startsWith("http")) {
                            bitmap = ImageUtils.loadCachedBitmap(context, imageUrl);
                        } else if (imageUrl.startsWith("data:image")) {
                            // Decodes only the part after the first comma, turning every "%20"
                            // back into a newline before the base64 decode.
                            byte[] decoded = Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1).replace("%20", "\n"), Base64.DEFAULT);
                            bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                        }


                        // URLs with any other prefix leave bitmap null and end with a "Failed"
                        // toast.
                        if (bitmap == null) {
                            activity.runOnUiThread(new ToastRunnable(StorageBridge.this, "Failed"));
                            return;
                        }
                        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
                        if (!folder.exists()) {
                            // The result of mkdirs is not checked; a failure surfaces as an
                            // exception when the stream is opened below.
                            folder.mkdirs();
                        }
                        file = new File(folder, fileName);
                        fileOutputStream = new FileOutputStream(file);
                        // Saves as JPEG at quality 100; JPEG has no alpha channel, so transparency
                        // is lost.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        // The "Saved" toast appears only after the media scan completes.
                        MediaScannerConnection.scanFile(StorageBridge.this.context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                activity.runOnUiThread(new ToastRunnable(StorageBridge.this, "Saved"));
                            }
                        });
                    } catch (Exception e) {
                        activity.runOnUiThread(new ToastRunnable(StorageBridge.this, "Failed"));
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }

    public void removeFile(final String name) {
        synchronized (this) {
            // The name leaves the list under the lock right away, while the file itself is deleted
            // later on the worker thread.
            this.fileNames.removeElement(name);
        }
        getWorker().enqueue(new Runnable() {
            @Override
            public void run() {
                context.deleteFile(name);
            }
        });
    }
}
