/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.Frame;

/** A top-level window. */
public class MWFrame extends Frame {
    public MWFrame(String title) {
        super(title);
    }
}
