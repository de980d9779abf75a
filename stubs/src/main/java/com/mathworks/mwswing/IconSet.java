/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Icon;

/** The large and the small form of one icon. */
public class IconSet {
    private final Icon fLarge;
    private final Icon fSmall;

    public IconSet(Icon large, Icon small) {
        fLarge = large;
        fSmall = small;
    }

    public Icon getLargeIcon() {
        return fLarge;
    }

    public Icon getSmallIcon() {
        return fSmall;
    }
}
