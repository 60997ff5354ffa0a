/*
 * Writes text to app-private storage as UTF-8 bytes preceded by an 8-byte big-endian CRC32 of
 * those bytes, which is the layout the checksum reader verifies. It uses the owner's shared CRC32
 * and resets it first. Any failure is only printed.
 */
package app.call;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class ChecksumFileWriter implements Runnable {
    public final StorageBridge owner;
    public final String text;
    public final String fileName;

    public ChecksumFileWriter(StorageBridge storageBridge, String text, String fileName) {
        this.owner = storageBridge;
        this.text = text;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            byte[] bytes = this.text.getBytes(StandardCharsets.UTF_8);
            // MODE_PRIVATE replaces any existing file of that name.
            FileOutputStream out = this.owner.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
            this.owner.checksum.reset();
            this.owner.checksum.update(bytes);
            long value = this.owner.checksum.getValue();
            // 8-byte big-endian CRC32 header, followed by the text itself
            byte[] header = new byte[8];

            // Fills the header from the last byte backwards, taking the low 8 bits each time. A
            // CRC32 fits in 32 bits, so the first four header bytes stay zero.
            for (int i = 7; i >= 0; i--) {
                header[i] = (byte) (255 & value);
                value >>= 8;
            }


            out.write(header);
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
