/* Stand-in for the host's data model interfaces: only the members this program calls. */
package com.mathworks.matlab.api.datamodel;

/** How a backup of a backing store's data ended. */
public enum BackupResult {
    SAVED_TO_EXISTING_LOCATION,
    SAVED_TO_NEW_LOCATION,
    CANCELED
}
