/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.GridLayout;

/**
 * A grid of equal cells. The host's layout flags are not interpreted: the cells are laid out as
 * GridLayout does.
 */
public class MWGridLayout extends GridLayout {
    public MWGridLayout(int rows, int columns, int hgap, int vgap, int flags) {
        super(rows, columns, hgap, vgap);
    }
}
