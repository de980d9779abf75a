/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.util.EventObject;

/** A preference changed. */
public class PrefEvent extends EventObject {
    private final String fPrefKey;
    private final Object fNewValue;

    public PrefEvent(Object source, String prefKey, Object newValue) {
        super(source);
        fPrefKey = prefKey;
        fNewValue = newValue;
    }

    public String getPrefKey() {
        return fPrefKey;
    }

    public Object getNewValue() {
        return fNewValue;
    }
}
