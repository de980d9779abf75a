/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/** A handle to drag something by: a dotted line along its orientation. */
public class MJGrip extends JComponent {
    private static final int THICKNESS = 8;
    private int fOrientation;

    public MJGrip(int orientation) {
        fOrientation = orientation;
    }

    public void setOrientation(int orientation) {
        fOrientation = orientation;
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return fOrientation == SwingConstants.VERTICAL ? new Dimension(THICKNESS, 16) : new Dimension(16, THICKNESS);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color shadow = UIManager.getColor("controlShadow");
        g.setColor(shadow != null ? shadow : Color.GRAY);
        boolean vertical = fOrientation == SwingConstants.VERTICAL;
        int length = vertical ? getHeight() : getWidth();
        int across = (vertical ? getWidth() : getHeight()) / 2 - 1;
        for (int along = 3; along < length - 3; along += 4) {
            if (vertical) {
                g.fillRect(across, along, 2, 2);
            } else {
                g.fillRect(along, across, 2, 2);
            }
        }
    }
}
