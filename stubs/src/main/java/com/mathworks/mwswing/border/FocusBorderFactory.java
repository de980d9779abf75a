/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;

import javax.swing.UIManager;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;

/** Borders that show whether the keyboard focus is in the component they surround. */
public final class FocusBorderFactory {
    private FocusBorderFactory() {
    }

    /** A one-pixel line, in the focus colour while the focus is in the component, else grey. */
    public static AbstractBorder create() {
        return new AbstractBorder() {
            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                boolean focused = owner != null && SwingUtilities.isDescendingFrom(owner, c);
                Color focus = UIManager.getColor("List.selectionBackground");
                g.setColor(focused && focus != null ? focus : Color.GRAY);
                g.drawRect(x, y, width - 1, height - 1);
            }

            @Override
            public Insets getBorderInsets(Component c, Insets insets) {
                insets.set(1, 1, 1, 1);
                return insets;
            }
        };
    }
}
