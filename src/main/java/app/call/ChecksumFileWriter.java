package app.call;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class ChecksumFileWriter implements Runnable {
    public final StorageBridge owner;
    public final String text;
    public final String fileName;

    public ChecksumFileWriter(StorageBridge storageBridge, String str, String str2) {
        this.owner = storageBridge;
        this.text = str;
        this.fileName = str2;
    }

    @Override
    public void run() {
        try {
            byte[] bytes = this.text.getBytes(StandardCharsets.UTF_8);
            FileOutputStream openFileOutput = this.owner.context.openFileOutput(this.fileName, 0);
            this.owner.checksum.reset();
            this.owner.checksum.update(bytes);
            long value = this.owner.checksum.getValue();
            // 8-byte big-endian CRC32 header, followed by the text itself
            byte[] header = new byte[8];

            for (int i = 7; i >= 0; i--) {
                header[i] = (byte) (255 & value);
                value >>= 8;
            }


            openFileOutput.write(header);
            openFileOutput.write(bytes);
            openFileOutput.close();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("[setItem] exception while writing file:");
            sb.append(e);
            sb.toString();
            e.printStackTrace();
        }
    }
}
