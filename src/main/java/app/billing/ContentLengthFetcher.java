/*
 * Asks a server for a resource's Content-Length and HTTP status on its own thread, without reading
 * the body. contentLength stays -1 and responseCode stays HTTP_UNAVAILABLE until a connection
 * answers, so a caller that joins the thread can tell a failed request from a real reply.
 */
package app.billing;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ContentLengthFetcher extends Thread {
    public String url = null;
    public long contentLength = -1;
    public int responseCode = HttpURLConnection.HTTP_UNAVAILABLE;

    public ContentLengthFetcher(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        if(this.url == null) {
            return;
        }
        try {
            URL url = new URL(this.url);

            HttpURLConnection urlConnection = (HttpURLConnection)  FirebasePerfUrlConnection.instrument(url.openConnection());
            // getContentLength returns -1 when the header is absent, so a 200 reply can still
            // leave the length unknown.
            this.contentLength = urlConnection.getContentLength();
            this.responseCode = urlConnection.getResponseCode();
            urlConnection.disconnect();
        } catch(Exception e) {
            e.printStackTrace();
            // Retry once with a custom socket factory after a failed TLS handshake
            if(e.toString().contains("javax.net.ssl.SSLHandshakeException")) {
                try {
                    // setDefaultSSLSocketFactory is static, so from here on every new
                    // HttpsURLConnection in the process uses this factory, not just the retry
                    // below.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(this.url).openConnection());
                    this.contentLength = urlConnection.getContentLength();
                    this.responseCode = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception retryError) {
                    retryError.printStackTrace();
                }
            }
        }
    }
}
