/*
 * Shows a short toast with a fixed message using the storage bridge's context; the bridge posts it
 * to the UI thread.
 */
package app.call;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    public final StorageBridge owner;
    public final String message;

    public ToastRunnable(StorageBridge storageBridge, String message) {
        this.owner = storageBridge;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.context, this.message, Toast.LENGTH_SHORT).show();
    }
}
