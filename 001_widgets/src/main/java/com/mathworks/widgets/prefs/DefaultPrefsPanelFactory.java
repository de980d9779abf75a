/*
 * Produces preference editor panels, either handing back one panel built up front or creating a
 * fresh one on each createPanel call. Each constructor fills one mode and leaves the other fields
 * null. createPanel uses the stored panel first, then the given constructor with its arguments,
 * then the class's no-argument constructor, and passes every new panel through
 * PrefsUtils.convertToCurrentVersion.
 */
package com.mathworks.widgets.prefs;

import java.lang.reflect.Constructor;

/**
 * Supplies a fixed panel or instantiates the panel class.
 */
public final class DefaultPrefsPanelFactory implements PrefsEditorPanelFactory {
    /**
     * Set only by the single-panel constructor; when non-null, createPanel returns this same
     * instance every time.
     */
    private final PrefsEditorPanel fPanel;
    private final Class<? extends VersionedPrefsEditorPanel> fClass;
    private final Constructor<? extends VersionedPrefsEditorPanel> fConstructor;
    private final Object[] fParameters;

    public DefaultPrefsPanelFactory(VersionedPrefsEditorPanel panel) {
        fPanel = PrefsUtils.convertToCurrentVersion(panel);
        fClass = null;
        fConstructor = null;
        fParameters = null;
    }

    public DefaultPrefsPanelFactory(Class<? extends VersionedPrefsEditorPanel> clz) {
        fPanel = null;
        fClass = clz;
        fConstructor = null;
        fParameters = null;
    }

    public DefaultPrefsPanelFactory(Class<? extends VersionedPrefsEditorPanel> clz,
                                    Constructor<? extends VersionedPrefsEditorPanel> con,
                                    Object... parameters) {
        fPanel = null;
        fClass = clz;
        fConstructor = con;
        fParameters = parameters;
    }

    public PrefsEditorPanel createPanel() {
        if (fPanel == null) {
            try {
                if (fConstructor != null) {
                    // fParameters is passed as the varargs array, so its length and types must
                    // match the constructor's parameters.
                    return PrefsUtils.convertToCurrentVersion(fConstructor.newInstance(fParameters));
                } else if (fClass != null) {
                    return PrefsUtils.convertToCurrentVersion(fClass.newInstance());
                } else {
                    // Reached only when a null class was supplied; the catch below rethrows it
                    // with a message.
                    throw new IllegalStateException();
                }
            } catch (Exception e) {
                // Any failure, such as wrong arguments or an exception inside the panel's
                // constructor, ends here, and the underlying exception is not attached as the
                // cause.
                throw new IllegalStateException("Could not instantiate panel class " + fClass);
            }
        } else {
            return fPanel;
        }
    }
}
