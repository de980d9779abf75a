/*
 * Gives out editor panels for preferences in one of three ways, chosen by constructor. It can
 * return one fixed panel, converted once when the factory is built. It can make a new panel from a
 * class's no-argument constructor. Or it can call a given constructor with stored arguments. Each
 * new panel is run through PrefsUtils.convertToCurrentVersion.
 */
package com.mathworks.widgets.prefs;

import java.lang.reflect.Constructor;

public final class DefaultPrefsPanelFactory
    implements PrefsEditorPanelFactory
{
    private final PrefsEditorPanel fPanel;
    private final Class<?extends VersionedPrefsEditorPanel> fClass;
    private final Constructor<?extends VersionedPrefsEditorPanel> fConstructor;
    private final Object[] fParameters;

    public DefaultPrefsPanelFactory(final VersionedPrefsEditorPanel panel)
    {
        fPanel = PrefsUtils.convertToCurrentVersion(panel);
        fClass = null;
        fConstructor = null;
        fParameters = null;
    }

    public DefaultPrefsPanelFactory(final Class<?extends VersionedPrefsEditorPanel> clazz)
    {
        fPanel = null;
        fClass = clazz;
        fConstructor = null;
        fParameters = null;
    }

    public DefaultPrefsPanelFactory(final Class<?extends VersionedPrefsEditorPanel> clazz,
                                    final Constructor<?extends VersionedPrefsEditorPanel> constructor,
                                    final Object... parameters)
    {
        fPanel = null;
        fClass = clazz;
        fConstructor = constructor;
        fParameters = parameters;
    }

    @Override
    public PrefsEditorPanel createPanel()
    {
        // The fixed panel takes precedence, and the same instance is returned on every call.
        if (fPanel == null) {
            try {
                if (fConstructor != null) {
                    // When both a class and a constructor are given, the constructor is used and
                    // the class only names the type in the error message.
                    return PrefsUtils.convertToCurrentVersion(fConstructor.newInstance(fParameters));
                } else if (fClass != null) {
                    return PrefsUtils.convertToCurrentVersion(fClass.newInstance());
                }
                // This is reached only when both are null. The catch below wraps it too, so every
                // failure surfaces as an IllegalStateException naming the class.
                throw new IllegalStateException();
            } catch (Exception e) {
                throw new IllegalStateException("Could not instantiate panel class " + fClass, e);
            }
        }
        return fPanel;
    }
}
