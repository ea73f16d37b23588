/*
 * Orders File objects by last-modified time, oldest first, which lets AppFileCache delete the
 * oldest cache files first when it prunes a directory tree.
 */
package com.android.dazhihui.cache;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        if (file.lastModified() < file2.lastModified()) {
            return -1;
        } else if (file.lastModified() == file2.lastModified()) {
            return 0;
        } else {
            return 1;
        }
    }
}
