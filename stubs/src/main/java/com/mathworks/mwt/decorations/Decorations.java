/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt.decorations;

import javax.swing.Icon;
import javax.swing.UIManager;

/** Sizes of the toolkit's standard decorations. */
public final class Decorations {
    private Decorations() {
    }

    /** The side of a check box's check mark, in pixels, as the current look and feel draws it. */
    public static int getChecksize() {
        Icon icon = UIManager.getIcon("CheckBox.icon");
        return icon == null ? 0 : icon.getIconHeight();
    }
}
