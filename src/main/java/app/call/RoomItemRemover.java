/*
 * Deletes a list of files from the app's private storage through the bridge's context when run.
 */
package app.call;

import java.util.List;

public class RoomItemRemover implements Runnable {

    public final List files;
    public final StorageBridge storage;

    public RoomItemRemover(StorageBridge storage, List files) {
        this.storage = storage;
        this.files = files;
    }

    @Override
    public void run() {
        // The raw list is cast per element, so any non-String entry throws ClassCastException
        // partway through the loop.
        for (String file : (List<String>) this.files) {
            this.storage.context.deleteFile(file);
        }
    }
}
