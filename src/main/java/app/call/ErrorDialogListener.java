/*
 * Handles a click on the dialog shown after a failed Facebook request. Any button records the
 * request's error message with the crash reporter as a RuntimeException, then finishes the main
 * activity reached through the splash callback.
 */
package app.call;

import android.content.DialogInterface;

import com.facebook.FacebookRequestError;

import app.billing.CrashReporter;
import vixr.bermuda.SplashFragmentCallback;

public class ErrorDialogListener implements DialogInterface.OnClickListener {
    public final SplashFragmentCallback callback;
    public final FacebookRequestError error;

    public ErrorDialogListener(SplashFragmentCallback splashFragmentCallback, FacebookRequestError requestError) {
        this.callback = splashFragmentCallback;
        this.error = requestError;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CrashReporter.recordException(new RuntimeException(this.error.getErrorMessage()));
        this.callback.fragment.mainActivity.finish();
    }
}
