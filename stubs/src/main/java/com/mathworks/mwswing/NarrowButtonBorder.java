/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.border.EmptyBorder;

/** The border of a small button that keeps only a pixel around its icon. */
public class NarrowButtonBorder extends EmptyBorder {
    public NarrowButtonBorder() {
        super(1, 1, 1, 1);
    }
}
