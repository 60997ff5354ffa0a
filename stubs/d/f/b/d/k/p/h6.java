// Stand-in for Play services' platform helpers under the short names the app calls.
package d.f.b.d.k.p;

public class h6 {
    // whether the process runs 64-bit
    public static boolean T() {
        return android.os.Process.is64Bit();
    }

    // deletes a file or a folder with everything in it
    public static void E(String path) {
        java.io.File file = new java.io.File(path);
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                E(child.getPath());
            }
        }
        file.delete();
    }
}
