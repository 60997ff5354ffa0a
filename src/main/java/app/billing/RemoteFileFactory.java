/*
 * Lazily created singleton that builds the RemoteFile for a bundled resource and, when asked,
 * wraps it with local paths for the version and size data. Either step producing a file without a
 * name makes createFile return null.
 */
package app.billing;

public class RemoteFileFactory {
    public static RemoteFileFactory instance;
    public static RemoteFileFactory getInstance() {
        if(instance == null) {
            synchronized(RemoteFileFactory.class) {
                if(instance == null) {
                    instance = new RemoteFileFactory();
                }
            }
        }
        return instance;
    }

    public RemoteFile createFile(int resId, int resZip, String rurl, String rsize, boolean loadLocalVersion, String internalDir) {
        RemoteFile file = new RawResourceSource(resId, resZip, rurl, rsize);
        if(file.name == null) {
            return null;
        }
        if(loadLocalVersion && rurl != null) {
            // Create internal/external references
            String internalVersion = rurl.substring(rurl.lastIndexOf('/') + 1);
            String internalSize = rsize.substring(rsize.lastIndexOf('/') + 1);
            if (internalDir != null) {
                internalVersion = internalDir + "/" + internalVersion;
                internalSize = internalDir + "/" + internalSize;
            }

            // the server's version is downloaded when it is newer than the bundled one
            file = new VerifiedFileSource(internalVersion, internalSize, file, file.remote);
            if(file.name == null)
                return null;
        }
        return file;
    }
}
