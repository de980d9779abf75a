/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Font;

/** Default values of settings. */
public class SettingsDefaults {
    /** A coloring that changes nothing. */
    public static final Coloring emptyColoring = new Coloring(null, null, null);
    public static final Font defaultFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
}
