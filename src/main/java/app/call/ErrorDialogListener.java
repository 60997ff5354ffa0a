package app.call;

import android.content.DialogInterface;

import app.billing.CrashReporter;
import vixr.bermuda.SplashFragmentCallback;

public class ErrorDialogListener implements DialogInterface.OnClickListener {
    public final SplashFragmentCallback callback;
    public final d.c.m_2 error;

    public ErrorDialogListener(SplashFragmentCallback splashFragmentCallback, d.c.m_2 requestError) {
        this.callback = splashFragmentCallback;
        this.error = requestError;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CrashReporter.recordException(new RuntimeException(this.error.a()));
        this.callback.fragment.mainActivity.finish();
    }
}
