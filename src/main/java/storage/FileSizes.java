/*
 * Sums file lengths recursively: a folder adds up all its children, and a file gives its own
 * length.
 */
package storage;

import java.io.File;

/**
 * Sizes of files on disk.
 */
public class FileSizes {

    /**
     * Bytes of a file, or of every file under a folder; 0 when nothing is there.
     */
    public static long sizeOf(File path) {
        File[] children = path.listFiles();
        // listFiles gives null for a plain file, a missing path or an unreadable folder, so those
        // end here, and a missing path gives 0. Example: a folder with files of 10 and 20 bytes
        // and an empty subfolder gives 30.
        if (children == null) {
            return path.isFile() ? path.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
