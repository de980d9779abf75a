/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.beans.PropertyChangeEvent;

/** A setting of a kit class changed; a null kit class or name means that any may have. */
public class SettingsChangeEvent extends PropertyChangeEvent {
    private final Class fKitClass;

    public SettingsChangeEvent(Object source, Class kitClass, String settingName, Object oldValue, Object newValue) {
        super(source, settingName, oldValue, newValue);
        fKitClass = kitClass;
    }

    public Class getKitClass() {
        return fKitClass;
    }

    public String getSettingName() {
        return getPropertyName();
    }
}
