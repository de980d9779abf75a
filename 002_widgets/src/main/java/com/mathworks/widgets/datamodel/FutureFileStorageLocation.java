package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;

/**
 * The file a backing store will be saved to once one is chosen. Until then no other location is the
 * same as it.
 */
public class FutureFileStorageLocation implements StorageLocation {
    @Override
    public boolean isTheSameAs(StorageLocation location) {
        return location == this;
    }
}
