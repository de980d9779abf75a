package com.mathworks.widgets.prefs;

/**
 * The help of a preferences editor panel. A panel that has one gets the dialog's Help button,
 * which calls the panel's doHelp.
 */
public interface PrefsHelp {
}
