/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.Canvas;
import java.awt.Dimension;

/** A blank canvas of a fixed preferred size, used as a spacer. */
public class MWCanvas extends Canvas {
    public MWCanvas(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }
}
