/*
 * Sorts files whose names start with "bmd_" oldest first by modification time. Every other file
 * gets Long.MAX_VALUE as its key and sorts after them. The storage bridge argument is not kept.
 */
package app.call;

import java.io.File;
import java.util.Comparator;

public class ModifiedTimeComparator implements Comparator {

    public ModifiedTimeComparator(StorageBridge storageBridge) {
    }

    // Files with the "bmd_" prefix sort by modification time, all others go last
    public long getSortKey(File file) {
        if (file.getName().startsWith("bmd_")) {
            return file.lastModified();
        }
        return Long.MAX_VALUE;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        long sortKey = getSortKey((File) obj);
        long sortKey2 = getSortKey((File) obj2);
        if (sortKey > sortKey2) {
            return 1;
        }
        // Comparing the keys avoids subtracting two longs, such as Long.MAX_VALUE and a timestamp,
        // and casting the difference to an int result.
        return sortKey == sortKey2 ? 0 : -1;
    }
}
