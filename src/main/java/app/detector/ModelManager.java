/*
 * Loads the detection model once per process on a background thread and lets other threads wait
 * until loading has ended. getInstance lazily builds the single instance. The constructor starts a
 * thread that builds the info and model paths from MainActivity.basePath and asks
 * RemoteFileFactory for a RemoteFile backed by the bundled raw resources. Whether that succeeds or
 * throws, the thread then sets loaded and calls notifyAll on the instance's monitor, which is what
 * NudityDetector.loadModel waits on.
 */
package app.detector;

import android.app.Activity;

import com.ibizasama.R;

import app.billing.RemoteFile;
import app.billing.RemoteFileFactory;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class ModelManager {

    static {
        "(EXAMPLE Corp.)".getBytes();
    }

    public static ModelManager instance = null;

    public boolean loaded = false;
    public String infoPath = null;
    public String modelPath = null;

    public RemoteFile model = null;

    /**
     * Double-checked lazy creation. The outer null test skips locking once the instance exists.
     * The inner test under the class lock stops two racing callers from each constructing an
     * instance, and so each starting a load thread.
     */
    public static ModelManager getInstance() {
        if (instance == null) {
            synchronized (ModelManager.class) {
                if (instance == null) {
                    instance = new ModelManager();
                }
            }
        }
        return instance;
    }

    public ModelManager() {
        try {
            Thread modelThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = MyApplication.getMainActivity();
                        infoPath = (MainActivity.basePath + "/model/info.json").replaceAll(" ", "");
                        modelPath = (MainActivity.basePath + "/model/nudity.tflite").replaceAll(" ", "");
                        String parentPath = activity.getExternalFilesDir(null).getPath() + "/model";
                        model = RemoteFileFactory.getInstance().createFile(R.raw.nudity_info, R.raw.nudity, infoPath, modelPath, true, parentPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the try even when creating the file threw. Waiters are released
                    // with model left null, and loadModel then falls back to reading modelPath.
                    synchronized (ModelManager.this) {
                        loaded = true;
                        ModelManager.this.notifyAll();
                    }
                }
            }, "TFLiteModelManagerThread");
            modelThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wakes any thread still waiting on this monitor when the instance is finalized.
     */
    @Override
    public void finalize() throws Throwable
    {
        try {
            synchronized (this) {
                this.notifyAll();
            }
        } finally {
            super.finalize();
        }
    }
}
