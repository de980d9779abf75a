/*
 * Holds one look-in choice, pairing a display name with the find client it targets and whether
 * replacing is allowed there; items sort and hash by display name.
 */
package com.mathworks.widgets.find;

final class LookinItem implements Comparable<LookinItem> {
    private final String fDisplayName;
    private final FindClientInterface fClient;
    private final boolean fReplaceAllowed;

    LookinItem(final String displayName, final FindClientInterface client, final boolean replaceAllowed) {
        fDisplayName = displayName;
        fClient = client;
        fReplaceAllowed = replaceAllowed;
    }

    public boolean isReplaceAllowed() {
        return fReplaceAllowed;
    }

    public String toString() {
        return fDisplayName;
    }

    public FindClientInterface getClient() {
        return fClient;
    }

    public boolean equals(final Object o) {
        // Two items are equal only with the same client instance and the same display name;
        // replace permission is ignored. Since hashCode uses only the name, equal items always
        // hash alike.
        return o instanceof LookinItem && fClient == ((LookinItem)o).fClient && compareTo((LookinItem)o) == 0;
    }

    public int hashCode() {
        return fDisplayName.hashCode();
    }

    public int compareTo(final LookinItem o) {
        return toString().compareTo(o.toString());
    }
}
