/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PrefUtils {
    private PrefUtils() {
    }

    /**
     * The files of a preference that holds their paths joined by the path separator, in order;
     * with existingOnly, those that no longer exist are left out.
     */
    public static List<File> readFileList(String key, boolean existingOnly) {
        List<File> files = new ArrayList<File>();
        String paths = Prefs.getStringPref(key, "");
        for (String path : paths.split(File.pathSeparator)) {
            File file = new File(path);
            if (!path.isEmpty() && (!existingOnly || file.exists())) {
                files.add(file);
            }
        }
        return files;
    }
}
