package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.util.FileUtils;

import java.io.File;

/**
 * A backing store's data kept in a file.
 */
public class FileStorageLocation implements StorageLocation {
    private final File fFile;

    public FileStorageLocation(File file) {
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }

    /**
     * The same as another file location that names the same file, links and relative parts
     * resolved.
     */
    @Override
    public boolean isTheSameAs(StorageLocation location) {
        return location instanceof FileStorageLocation
            && FileUtils.areFilesTheSame(fFile, ((FileStorageLocation) location).fFile);
    }
}
