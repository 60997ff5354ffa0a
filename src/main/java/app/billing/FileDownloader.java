/*
 * Downloads a URL to a given path on its own thread; success turns true only after the whole body
 * is copied and the finished part file has been renamed onto the target.
 */
package app.billing;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {
    public String url = null;
    public String path = null;
    public boolean success = false;

    public FileDownloader(String url, String fullFilePath) {
        this.url = url;
        this.path = fullFilePath;
    }

    @Override
    public void run() {
        if(this.url == null)
            return;

        try {
            File file = new File(this.path);
            // The download goes to a part file first, so a failed one keeps the file that was
            // there. The parent folders are created first.
            File part = new File(this.path + ".part");
            if(!file.exists()) {
                // Everything before the last separator is the folder, e.g. /data/x/a.bin gives
                // /data/x; a path without a separator makes lastIndexOf return -1 and substring
                // throw, ending the run with success false.
                String dir = this.path.substring(0, this.path.lastIndexOf(File.separator));
                (new File(dir)).mkdirs();
            }

            URL url = new URL(this.url);
            HttpURLConnection urlConnection = (HttpURLConnection)  FirebasePerfUrlConnection.instrument(url.openConnection());
            int respCode = urlConnection.getResponseCode();
            if(respCode != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return;
            }
            FileOutputStream fOut = new FileOutputStream(part);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            InputStream is = urlConnection.getInputStream();
            byte[] buffer = new byte[1024 * 4];
            for (int read; (read = is.read(buffer)) > 0; ) {
                fOut.write(buffer, 0, read);
            }
            urlConnection.disconnect();
            bos.close();
            fOut.close();
            // The target is deleted first so the rename does not meet an existing file; if the
            // rename still fails, the target is already gone and success stays false.
            file.delete();
            if(!part.renameTo(file)) {
                return;
            }
            this.success = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
