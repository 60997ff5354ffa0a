/*
 * Downloads a response body on its own thread and stores it as a UTF-8 string in content, which
 * callers read after joining the thread. content stays null for a null url, a non-200 reply or any
 * exception, which is how callers detect failure.
 */
package app.billing;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StringFetcher extends Thread {
    public String url = null;
    public String content = null;

    public StringFetcher(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        if(this.url == null)
            return;

        try {
            URL url = new URL(this.url);

            HttpURLConnection urlConnection = (HttpURLConnection)  FirebasePerfUrlConnection.instrument(url.openConnection());

            int respCode = urlConnection.getResponseCode();
            if(respCode != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return;
            }

            InputStream is = urlConnection.getInputStream();

            ByteArrayOutputStream bbs = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];
            // Chunks are gathered as raw bytes and decoded once at the end, so a multi-byte
            // character split across two reads still decodes correctly.
            for (int read; (read = is.read(buffer)) > 0;) {
                bbs.write(buffer, 0, read);
            }

            this.content = bbs.toString("UTF-8");
            urlConnection.disconnect();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
