/*
 * Holds the metadata of a file that can come from the app or a server: local and remote version
 * and size, plus the URLs that report the remote values. fetchMetadata fills any remote value
 * still zero by starting a fetcher thread and waiting for it, so it blocks the calling thread on
 * the network. Subclasses supply readBuffer to produce the file's bytes.
 */
package app.billing;

import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;

import java.nio.ByteBuffer;

public abstract class RemoteFile {
    public String versionUrl;
    public String sizeUrl;

    public String name = null;
    /**
     * Chooses which pair toString reports: fileVersion and fileSize when true, localVersion and
     * localSize when false.
     */
    public boolean remote = false;

    public int localVersion = 0;
    public int fileVersion;
    public long localSize = 0;
    public long fileSize;

    public RemoteFile(String versionUrl, String sizeUrl, int fileVersion, long fileSize) {
        this.versionUrl = versionUrl;
        this.sizeUrl = sizeUrl;
        this.fileVersion = fileVersion;
        this.fileSize = fileSize;
    }

    public boolean fetchMetadata() {
        // Fetch content length (file size)
        if(this.fileSize == 0 && this.sizeUrl != null) {
            long size = -1;
            ContentLengthFetcher lengthFetcher = new ContentLengthFetcher(this.sizeUrl);
            try {
                lengthFetcher.start();
                // join(0) waits with no time limit, so isAlive is false here unless the wait was
                // interrupted; the size is accepted only with a 200 status.
                lengthFetcher.join(0);
                if(!lengthFetcher.isAlive() && lengthFetcher.responseCode == HttpURLConnection.HTTP_OK) {
                    size = lengthFetcher.contentLength;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // A missing header or any failure leaves size at or below zero, so the call returns
            // false and fileSize stays 0, letting a later call try again.
            if(size <= 0) {
                return false;
            }
            this.fileSize = size;
        }
        // Fetch version (stored remotely)
        if(this.fileVersion == 0 && this.versionUrl != null) {
            String content = null;
            StringFetcher versionFetcher = new StringFetcher(this.versionUrl);
            try {
                versionFetcher.start();
                versionFetcher.join(0);
                if (!versionFetcher.isAlive()) {
                    content = versionFetcher.content;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            if(content == null) {
                return false;
            }
            // Example: a body of [7] sets fileVersion to 7. A parsed 0 is stored and returns true,
            // so the next call fetches the version again.
            int version = this.parseVersion(content);
            if(version < 0) {
                return false;
            }
            this.fileVersion = version;
        }
        return true;
    }

    public int parseVersion(String json) {
        try {
            // Expects a JSON array holding exactly one version number
            int[] config = new GsonBuilder().create().fromJson(json, int[].class);
            // [3] gives 3, while [] or [1,2] give -1; text that is not a JSON array of ints makes
            // Gson throw, which also ends in -1.
            if(config == null || config.length != 1) {
                return -1;
            }
            return config[0];
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    public abstract ByteBuffer readBuffer(boolean loadFromZip);

    @Override
    public String toString() {
        if(this.name == null) {
            return "Not exist";
        } else if(this.remote) {
            StringBuilder sb = new StringBuilder();
            sb.append("Remote file: ");
            sb.append(this.getClass().getSimpleName());
            sb.append("(");
            sb.append(this.name);
            sb.append("), fileVersion: ");
            sb.append(this.fileVersion);
            sb.append(", fileSize: ");
            sb.append(this.fileSize);
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Local file: ");
            sb.append(this.getClass().getSimpleName());
            sb.append("(");
            sb.append(this.name);
            sb.append("), fileVersion: ");
            sb.append(this.localVersion);
            sb.append(", fileSize: ");
            sb.append(this.localSize);
            return sb.toString();
        }
    }
}
