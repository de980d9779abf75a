/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A resizable icon held at one size. */
public class FixedIcon implements Icon {
    private final ResizableIcon fIcon;
    private final int fWidth;
    private final int fHeight;

    public FixedIcon(ResizableIcon icon, int width, int height) {
        fIcon = icon;
        fWidth = width;
        fHeight = height;
    }

    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        fIcon.paintIcon(component, graphics, x, y, fWidth, fHeight);
    }

    public int getIconWidth() {
        return fWidth;
    }

    public int getIconHeight() {
        return fHeight;
    }
}
