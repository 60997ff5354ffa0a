package app.billing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A downloaded copy of a newer remote file, with its version in a file beside it. The server's
 * newer version is downloaded when download is set; the newest good copy is read, else the source.
 */
public class VerifiedFileSource extends RemoteFile {
    public final String versionPath;
    public final String filePath;
    public final RemoteFile source;

    public VerifiedFileSource(String versionPath, String filePath, RemoteFile source, boolean download) {
        super(source.versionUrl, source.sizeUrl, source.fileVersion, source.fileSize);
        this.versionPath = versionPath;
        this.filePath = filePath;
        this.source = source;
        readLocal();
        if (download && (localVersion < fileVersion || localSize != fileSize)) {
            File downloaded = new File(filePath + ".new");
            FileDownloader downloader = new FileDownloader(sizeUrl, downloaded.getPath());
            try {
                downloader.start();
                downloader.join(0);
                // the good copy is replaced, and the version written, once the whole file is there
                if (downloader.success && downloaded.length() == fileSize && downloaded.renameTo(new File(filePath))) {
                    try (FileWriter writer = new FileWriter(versionPath)) {
                        writer.write("[" + fileVersion + "]");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloaded.delete();
            readLocal();
        }
        if (localVersion > source.localVersion && localSize > 0) {
            name = new File(filePath).getName();
            remote = true;
        } else {
            name = source.name;
        }
    }

    public void readLocal() {
        try {
            localVersion = parseVersion(new String(Files.readAllBytes(new File(versionPath).toPath()), StandardCharsets.UTF_8));
            localSize = new File(filePath).length();
        } catch (Exception e) {
            localVersion = 0;
            localSize = 0;
        }
    }

    @Override
    public ByteBuffer readBuffer(boolean loadFromZip) {
        if (!remote) {
            return source.readBuffer(loadFromZip);
        }
        try (FileInputStream in = new FileInputStream(filePath)) {
            return RawResourceSource.toBuffer(in, loadFromZip);
        } catch (Exception e) {
            e.printStackTrace();
            return source.readBuffer(loadFromZip);
        }
    }
}
