package com.mathworks.widgets.prefs;

/**
 * Hears when a node of a {@link PrefsModel} is turned on or off.
 */
public interface PrefsModelListener {
    void nodeTurnedOn(PrefsModelEvent event);

    void nodeTurnedOff(PrefsModelEvent event);
}
