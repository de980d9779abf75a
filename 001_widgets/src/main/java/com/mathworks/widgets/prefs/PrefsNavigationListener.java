package com.mathworks.widgets.prefs;

/**
 * Hears what a {@link PrefsNavigator} does: a node displayed, or turned on or off.
 */
public interface PrefsNavigationListener {
    void nodeDisplayed(PrefsNavigationEvent event);

    void nodeTurnedOn(PrefsNavigationEvent event);

    void nodeTurnedOff(PrefsNavigationEvent event);
}
