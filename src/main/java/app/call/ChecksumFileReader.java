/*
 * Reads a file stored with an 8-byte checksum header, checks the remaining bytes against that
 * header using the owner's shared CRC32, and reports the result to the page script under the
 * caller's callback id. The file is opened through the owner's context and the whole body is
 * collected in memory. The page then gets either the body as a JSON-quoted string or null. A
 * checksum mismatch removes the file through the owner. An I/O failure only drops the name from
 * the owner's list. Because the CRC32 instance is shared, two runs using it at the same time would
 * mix their sums.
 */
package app.call;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;


public class ChecksumFileReader implements Runnable {
    public final StorageBridge owner;
    public final String fileName;
    public final int callbackId;

    public ChecksumFileReader(StorageBridge storageBridge, String fileName, int callbackId) {
        this.owner = storageBridge;
        this.fileName = fileName;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = this.owner.context.openFileInput(this.fileName);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            // The first 8 bytes hold the big-endian CRC32 of the stored text
            byte[] header = new byte[8];
            fileInputStream.read(header, 0, 8);
            // Folds the header bytes most significant first. Masking with 255 stops sign
            // extension: a byte holding 0xFF would otherwise become -1 and fill every higher bit
            // with ones.
            long storedChecksum = 0;
            for (int i = 0; i < 8; i++) {
                storedChecksum = (storedChecksum << 8) | (((long) header[i]) & 255);
            }
            // Reads in 16 KB chunks until read returns -1. The checksum is computed only once the
            // whole body has been gathered.
            while (true) {
                int read = fileInputStream.read(buffer, 0, buffer.length);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    byteArrayOutputStream.flush();
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // The CRC32 is shared with the writer and keeps its previous sum unless it is
                    // reset here.
                    this.owner.checksum.reset();
                    this.owner.checksum.update(byteArray);
                    // A mismatch means the body no longer matches its header. The file is deleted
                    // and the page receives null, the same answer it gets for a missing file.
                    if (this.owner.checksum.getValue() != storedChecksum) {
                        this.owner.removeFile(this.fileName);
                        this.owner.activity.runJavascript("AndroidHandler.OnAppStorageRead(" + this.callbackId + ", null)");
                    } else {
                        // JSONObject.quote escapes the text into a valid JavaScript string
                        // literal, so quotes or newlines in stored data cannot break the generated
                        // call.
                        String script = "AndroidHandler.OnAppStorageRead(" + this.callbackId + "," + JSONObject.quote(new String(byteArray, StandardCharsets.UTF_8)) + ")";
                        this.owner.activity.runJavascript(script);
                    }
                    break;
                }
            }
            try {
                fileInputStream.close();
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // On failure, for example a missing file, the name leaves the owner's list but no
            // delete is queued. The page still gets its null callback.
            this.owner.fileNames.removeElement(this.fileName);
            this.owner.activity.runJavascript("AndroidHandler.OnAppStorageRead(" + this.callbackId + ", null)");
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception closeError) {
                    return;
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception closeError) {
                }
            }
        } catch (Throwable th) {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception closeError) {
            }
            // Throwables that are not Exceptions are rethrown once both streams have been closed.
            throw th;
        }
    }
}
