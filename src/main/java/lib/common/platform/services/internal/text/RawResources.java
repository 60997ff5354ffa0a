/*
 * Loads a raw resource through the application context and returns its bytes decoded as UTF-8
 * text.
 */
package lib.common.platform.services.internal.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vixr.bermuda.MyApplication;

/**
 * Reads the app's raw resources.
 */
public class RawResources {

    // the raw resource as UTF-8 text
    public static String readText(int rawResId) {
        try (InputStream in = MyApplication.getAppContext().getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Chunks of up to 4096 bytes are copied until read returns -1, so the whole resource
            // is buffered before decoding and a multibyte character is never split.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
