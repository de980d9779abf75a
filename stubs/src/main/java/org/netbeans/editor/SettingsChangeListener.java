/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.EventListener;

public interface SettingsChangeListener extends EventListener {
    void settingsChange(SettingsChangeEvent evt);
}
