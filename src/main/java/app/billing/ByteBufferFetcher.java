/*
 * Downloads a response body on its own thread into a direct ByteBuffer sized from the
 * Content-Length header and set to native byte order. Callers start the thread, join it and use
 * buffer only when done is true, because buffer is published before it is filled.
 */
package app.billing;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferFetcher extends Thread {
    public String url = null;
    public boolean done = false;
    public ByteBuffer buffer = null;

    public ByteBufferFetcher(String url) {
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

            int fileLength = urlConnection.getContentLength();

            int respCode = urlConnection.getResponseCode();
            if(respCode != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return;
            }

            InputStream is = urlConnection.getInputStream();

            // Without a positive Content-Length there is no size to allocate, so an unknown or
            // zero length ends the fetch with done still false.
            if(fileLength <= 0) {
                urlConnection.disconnect();
                return;
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(fileLength);
            bb.order(ByteOrder.nativeOrder());
            this.buffer = bb;
            byte[] buffer = new byte[1024 * 4];
            // Each chunk advances the buffer position; a body longer than the declared length
            // makes put throw, which the catch reports, leaving done false.
            for (int read; (read = is.read(buffer)) > 0;) {
                bb.put(buffer, 0, read);
            }

            urlConnection.disconnect();
            this.done = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
