/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An icon that can be painted at any size. */
public interface ResizableIcon extends Icon {
    void paintIcon(Component component, Graphics graphics, int x, int y, int width, int height);
}
