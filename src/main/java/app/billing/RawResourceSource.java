/*
 * Builds a RemoteFile from two raw resources: the constructor parses the local version from the
 * text resource resId, takes the local size from the unpacked contents of resZip and the name from
 * resZip's entry name. It then marks the file remote only when fetchMetadata succeeds and reports
 * a fileVersion above the local one. Any failure along the way is printed and leaves the remaining
 * fields as they were. toBuffer is shared with other sources to turn any stream into a direct
 * buffer.
 */
package app.billing;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipInputStream;

import lib.common.platform.services.internal.text.RawResources;
import vixr.bermuda.MyApplication;

/**
 * The file bundled with the app: its version ("[N]") in one raw resource, the file in another. It
 * is remote when the server has a newer version.
 */
public class RawResourceSource extends RemoteFile {
    public final int resZip;

    public RawResourceSource(int resId, int resZip, String versionUrl, String fileUrl) {
        super(versionUrl, fileUrl, 0, 0);
        this.resZip = resZip;
        try {
            Resources resources = MyApplication.getAppContext().getResources();
            localVersion = parseVersion(RawResources.readText(resId));
            // The size is that of the unpacked first zip entry, not of the zipped resource; a null
            // buffer throws here and is caught below.
            localSize = readBuffer(true).capacity();
            name = resources.getResourceEntryName(resZip);
            remote = fetchMetadata() && fileVersion > localVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ByteBuffer readBuffer(boolean loadFromZip) {
        try (InputStream in = MyApplication.getAppContext().getResources().openRawResource(resZip)) {
            return toBuffer(in, loadFromZip);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // the stream in a direct buffer; with loadFromZip, a zip gives its first entry
    public static ByteBuffer toBuffer(InputStream in, boolean loadFromZip) throws IOException {
        InputStream source = new BufferedInputStream(in);
        source.mark(2);
        // Only two bytes are peeked, so mark(2) is enough; a first byte other than 'P' stops after
        // one read. reset puts both bytes back for whichever reader follows.
        boolean zipped = source.read() == 'P' && source.read() == 'K';
        source.reset();
        if (loadFromZip && zipped) {
            ZipInputStream zip = new ZipInputStream(source);
            zip.getNextEntry();
            source = zip;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // A zip whose first entry is missing reads -1 at once and yields an empty buffer.
        for (int read; (read = source.read(chunk)) > 0; ) {
            out.write(chunk, 0, read);
        }
        byte[] bytes = out.toByteArray();
        // Native byte order lets callers read multi-byte values straight from the direct buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        buffer.put(bytes).rewind();
        return buffer;
    }
}
