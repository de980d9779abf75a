package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;

/**
 * Class to denote {@link StorageLocation} which cannot be loaded or saved.
 */
public class InMemoryStorageLocation implements StorageLocation {
    /**
     * This class has no equals override, so only the same instance counts as the same location.
     */
    @Override
    public boolean isTheSameAs(StorageLocation storageLocation) {
        return this.equals(storageLocation);
    }

}
