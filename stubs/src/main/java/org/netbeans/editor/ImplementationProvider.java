/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

/** What the program provides to the library: bundles, gutter actions, component activation. */
public abstract class ImplementationProvider {
    private static ImplementationProvider sDefault;

    public static void registerDefault(ImplementationProvider provider) {
        sDefault = provider;
    }

    public static ImplementationProvider getDefault() {
        return sDefault;
    }

    public abstract ResourceBundle getResourceBundle(String bundleName);

    public abstract Action[] getGlyphGutterActions(JTextComponent target);

    public abstract boolean activateComponent(JTextComponent component);
}
