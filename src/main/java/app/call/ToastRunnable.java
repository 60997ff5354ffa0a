package app.call;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    public final StorageBridge owner;
    public final String message;

    public ToastRunnable(StorageBridge storageBridge, String str) {
        this.owner = storageBridge;
        this.message = str;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.context, this.message, 0).show();
    }
}
