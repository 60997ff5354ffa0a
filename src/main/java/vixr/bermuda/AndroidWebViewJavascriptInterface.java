package vixr.bermuda;

import android.webkit.JavascriptInterface;

/**
 * The page's handle on the app, registered as "MyAndroid". Each method hands the call on to the
 * class that does the work.
 */
public class AndroidWebViewJavascriptInterface {
    public MainActivity mainActivity;

    public AndroidWebViewJavascriptInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void pageReady() {
        mainActivity.onPageReady();
    }

    // the signed-in account, whose pushes the app takes
    @JavascriptInterface
    public void setAccountId(String uid) {
        MyApplication.setFbUid(uid);
    }

    @JavascriptInterface
    public void startForegroundWork(String title, String text, String url, String body, int interval) {
        BForegroundService.startForegroundWork(mainActivity, title, text, url, body, interval);
    }

    @JavascriptInterface
    public void stopForegroundWork() {
        BForegroundService.stopForegroundWork(mainActivity);
    }

    @JavascriptInterface
    public void logout() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.splashFragment.signOutProvider(MyApplication.sessionId);
            }
        });
    }
}
