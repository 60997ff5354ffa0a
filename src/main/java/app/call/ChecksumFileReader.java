package app.call;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import vixr.bermuda.MainActivity;

public class ChecksumFileReader implements Runnable {
    public final StorageBridge owner;
    public final String fileName;
    public final int callbackId;

    public ChecksumFileReader(StorageBridge storageBridge, String str, int i) {
        this.owner = storageBridge;
        this.fileName = str;
        this.callbackId = i;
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
            long storedChecksum = 0;
            for (int i = 0; i < 8; i++) {
                storedChecksum = (storedChecksum << 8) | (((long) header[i]) & 255);
            }
            while (true) {
                int read = fileInputStream.read(buffer, 0, buffer.length);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    byteArrayOutputStream.flush();
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    this.owner.checksum.reset();
                    this.owner.checksum.update(byteArray);
                    if (this.owner.checksum.getValue() != storedChecksum) {
                        this.owner.removeFile(this.fileName);
                        MainActivity mainActivity = this.owner.activity;
                        mainActivity.runJavascript("AndroidHandler.OnAppStorageRead(" + this.callbackId + ", null)");
                    } else {
                        String script = "AndroidHandler.OnAppStorageRead(" + this.callbackId + "," + JSONObject.quote(new String(byteArray, StandardCharsets.UTF_8)) + ")";
                        MainActivity mainActivity2 = this.owner.activity;
                        mainActivity2.runJavascript(script);
                    }
                    break;
                }
            }
            try {
                fileInputStream.close();
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e2) {
            StringBuilder sb = new StringBuilder();
            sb.append("[getItem] Exception while reading file:");
            sb.append(e2);
            sb.toString();
            this.owner.fileNames.removeElement(this.fileName);
            MainActivity mainActivity3 = this.owner.activity;
            mainActivity3.runJavascript("AndroidHandler.OnAppStorageRead(" + this.callbackId + ", null)");
            e2.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e3) {
                    return;
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e3) {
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
            } catch (Exception e4) {
            }
            throw th;
        }
    }
}
