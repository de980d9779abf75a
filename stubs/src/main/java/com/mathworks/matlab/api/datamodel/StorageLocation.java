/* Stand-in for the host's data model interfaces: only the members this program calls. */
package com.mathworks.matlab.api.datamodel;

/** Where a backing store keeps its data. */
public interface StorageLocation {
    boolean isTheSameAs(StorageLocation location);
}
