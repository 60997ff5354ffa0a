/*
 * Handles messages posted for the main activity; a message with what 0 ends the exit-confirmation
 * window by hiding the exit toast and clearing the pending-exit flag.
 */
package app.call;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import vixr.bermuda.MainActivity;

public class MainHandler extends Handler {

    public final MainActivity activity;

    public MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message m) {
        // Any other message code is ignored.
        if(m.what == 0) {
            Toast toast = activity.exitToast;
            if (toast != null) {
                toast.cancel();
                // Clearing the field after cancel keeps a second message from cancelling the same
                // toast again.
                activity.exitToast = null;
            }
            activity.exitPending = false;
        }
    }
}
