/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.LayoutManager;
import java.awt.Panel;

/** A container. */
public class MWPanel extends Panel {
    public MWPanel() {
    }

    public MWPanel(LayoutManager layout) {
        super(layout);
    }
}
