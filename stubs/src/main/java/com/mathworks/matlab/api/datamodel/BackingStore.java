/* Stand-in for the host's data model interfaces: only the members this program calls. */
package com.mathworks.matlab.api.datamodel;

/** What holds an editor's data when it is not in memory, such as a file. */
public interface BackingStore<T> {
    boolean isPersistenceLocationSet();

    StorageLocation getStorageLocation();

    boolean isReadOnly();
}
