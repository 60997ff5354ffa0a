package app.call;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.CrashReporter;

/**
 * The app cannot run without Play services: cancelling their error dialog reports it and closes the
 * activity.
 */
public class PlayServicesCancelListener implements DialogInterface.OnCancelListener {
    public final int result;
    public final String errorMsg;
    public final Activity activity;

    public PlayServicesCancelListener(int result, String errorMsg, Activity activity) {
        this.result = result;
        this.errorMsg = errorMsg;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        CrashReporter.recordException(new RuntimeException("Play services unavailable: " + errorMsg));
        activity.finish();
    }
}
