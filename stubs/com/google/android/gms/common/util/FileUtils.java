// Stand-in for a Play services file helper, under the name the app calls.
package com.google.android.gms.common.util;

public class FileUtils {
    // deletes a file or a folder with everything in it
    public static void deleteRecursively(String path) {
        java.io.File file = new java.io.File(path);
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursively(child.getPath());
            }
        }
        file.delete();
    }
}
