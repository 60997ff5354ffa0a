/*
 * Passes a Play services result to the splash fragment: any result that arrives is cast to Status,
 * then triggers signOutGoogle.
 */
package app.call;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import vixr.bermuda.SplashFragment;

public class SplashStatusListener implements ResultCallback<Result> {
    public final SplashFragment fragment;
    public SplashStatusListener(SplashFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onResult(Result signOutStatus) {
        Status status = (Status) signOutStatus;
        fragment.signOutGoogle();
    }
}
