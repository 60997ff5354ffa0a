/*
 * Sets up the activity's WebView for the app page. It reads the Chrome major version from the user
 * agent, enables JavaScript and DOM storage, allows media playback without a gesture, and exposes
 * a JavaScript interface named "MyAndroid". The page client serves same-host /images, /fonts and
 * /share requests from bundled assets and only ever cancels SSL errors. The Chrome client grants
 * permission requests only to origins whose scheme, host and port match MainActivity.baseUrl.
 * isInitialized becomes true as the last constructor step.
 */
package app.call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ibizasama.R;

import java.io.InputStream;

import app.util.TextBuilder;
import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;

public class WebViewManager extends WebViewHost{

    public WebView webView = null;
    public static boolean debugFlag = false;
    public boolean hasPendingLoad = false;


    /**
     * Holds everything after "Chrome/" in the user agent, or "UNKNOWN" when no such token exists.
     */
    public String chromeVersion = null;

    public boolean isInitialized=false;


    public WebViewManager(MainActivity activity, int requestCode ){
        super(activity,requestCode);
        webView = activity.findViewById(R.id.webView);
        try {
            String uaStr = webView.getSettings().getUserAgentString();
            // For example, a token "Chrome/99.1.2" gives chromeVersion "99.1.2" and version 99. A
            // later Chrome/ token would overwrite an earlier one.
            String[] uaFields = uaStr.split(" ");
            for (String uaField : uaFields) {
                if (uaField.startsWith("Chrome/")) {
                    chromeVersion = uaField.substring(7);
                    String[] versionNumbers = chromeVersion.split("\\.");
                    if (versionNumbers != null && versionNumbers.length != 0) {
                        // version is declared in WebViewHost. A parse failure is caught below and
                        // leaves it unchanged.
                        version = Integer.parseInt(versionNumbers[0]);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if( chromeVersion==null ){
            chromeVersion = "UNKNOWN";
        }


        // Turns off remote debugging for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);

            WebSettings webSettings = webView.getSettings();
            // A fixed text zoom of 100 keeps the page from scaling with the system font size.
            webSettings.setTextZoom(100);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
// ユーザーによるインタラクションなしに音声再生を許可(VIDEOタグなど)
            webSettings.setMediaPlaybackRequiresUserGesture(false);


        // Page scripts reach the interface as window.MyAndroid.
        webView.addJavascriptInterface( new AndroidWebViewJavascriptInterface(activity), "MyAndroid" );
            webView.setWebViewClient(new PageClient());

            webView.setWebChromeClient(new ChromeClient());
            // Views behind the WebView show through any transparent regions of the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            isInitialized = true;
    }

    @Override
    public String toString() {
        return TextBuilder.builder("WebView(").append(version).append("), Chrome/").append(chromeVersion).toString();
    }

    private static boolean isAppOrigin(Uri origin) {
        if (origin == null || origin.getHost() == null || MainActivity.baseUrl == null) {
            return false;
        }
        Uri base = Uri.parse(MainActivity.baseUrl);
        return origin.getHost().equalsIgnoreCase(base.getHost())
                && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(base.getScheme())
                && origin.getPort() == base.getPort();
    }

    public class PageClient extends WebViewClient{
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            try {
                // Any failure while reading the handler is printed and ignored, and loading
                // continues.
                if (activity.networkErrorHandler.enabled) {
                    view.stopLoading();
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Both buttons cancel the handler, so the page never loads past a certificate error.
            // If the activity is finishing, no dialog is shown and the handler is never answered.
            builder.setMessage("Server security SSL Certificate seems invalid. The page was not loaded.");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            if( !activity.isFinishing() ){
                builder.create().show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String host = uri.getHost();
            String path = uri.getPath();
            String accept = request.getRequestHeaders().get("Accept");
            // mime first holds the file extension, for example "woff2", and is then mapped to a
            // MIME type.
            String mime = MimeTypeMap.getFileExtensionFromUrl(path);
            mime = MimeTypeMap.getFileExtensionFromUrl(path);
            if (mime != null) {
                if (mime.equals("js")) {
                    mime = "text/javascript";
                } else if (mime.equals("woff")) {
                    mime = "application/font-woff";
                } else if (mime.equals("woff2")) {
                    mime = "application/font-woff2";
                } else if (mime.equals("ttf")) {
                    mime = "application/x-font-ttf";
                } else if (mime.equals("eot")) {
                    mime = "application/vnd.ms-fontobject";
                } else if (mime.equals("svg")) {
                    mime = "image/svg+xml";
                } else {
                    // Yields null for extensions the system map does not know.
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime);
                }
            }

            // Serve static resources of the app's own host from the bundled assets
            if (MainActivity.baseUrl.startsWith("https://" + host)) {
                if (path.startsWith("/images") || path.startsWith("/fonts") || path.startsWith("/share")) {
                    // The request path is placed under the assets' "public" folder.
                    String assetPath = TextBuilder.join("public", path);
                    // Falls back to the request's Accept header when the extension gave no MIME
                    // type.
                    String mimeToUse = mime != null ? mime : accept;
                    try {
                        InputStream inputStream = activity.getApplicationContext().getResources().getAssets().open(assetPath);
                        // The stream is handed to the WebView as the response body.
                        WebResourceResponse response = new WebResourceResponse(mimeToUse, "utf-8", inputStream);
                        return response;
                    } catch (Exception ex) {
                    }
                }
            }

            // Missing assets and all other requests fall through to the default network load.
            return super.shouldInterceptRequest(view, request);
        }
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 50x50 bitmap replaces the default video poster.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The decision runs on the UI thread. For app origins, every requested resource is
            // granted in one call.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAppOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks each console message as handled, so the default logging is
            // skipped.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

    }
}
