package app.call;

import vixr.bermuda.MainActivity;

/**
 * Base of the activity's web view holder: the activity, the request code of its file chooser and
 * the major version of the web view's Chrome.
 */
public abstract class WebViewHost {
    public MainActivity activity;
    public int requestCode;
    public int version = 0;

    public WebViewHost(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
