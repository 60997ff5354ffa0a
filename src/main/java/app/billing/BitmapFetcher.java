/*
 * Downloads an image on its own thread and decodes it into the public bitmap field, which the
 * caller reads after the thread ends. The field stays null for a null url, a non-200 reply or any
 * exception.
 */
package app.billing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapFetcher extends Thread {
    public String url = null;
    public Bitmap bitmap = null;

    public BitmapFetcher(String url) {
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
            // BitmapFactory.decodeStream returns null for data it cannot decode, so even a 200
            // reply can leave bitmap null.
            this.bitmap = BitmapFactory.decodeStream(is);
            urlConnection.disconnect();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
