/*
 * Builds the small flat buttons of a title bar. Each constructor takes a kind constant, and that
 * kind picks both the component name from KINDS and the line drawing that the nested Glyph icon
 * paints. The kind constants double as indices into KINDS, so their values and the array's order
 * must stay in step. Glyph paints a fixed 12-pixel square, in the button's foreground colour when
 * it is enabled and in a darkened background colour otherwise. The three-argument constructor runs
 * the one-argument one, then replaces the name and adds a tool tip.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJButton;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.Icon;

/**
 * A small flat button of a title bar, drawn with the glyph of its kind.
 */
class DTTitleButton extends MJButton {
    /**
     * Kind codes. Each is also the index of its name in KINDS, so a value outside 0 to 7 makes the
     * constructor's KINDS lookup throw ArrayIndexOutOfBoundsException.
     */
    static final int DOCK = 0;
    static final int UNDOCK = 1;
    static final int MINIMIZE = 2;
    static final int MAXIMIZE = 3;
    static final int ACTIONS = 4;
    static final int CLOSE = 5;
    static final int ANCHOR = 6;
    static final int DETACH = 7;

    private static final String[] KINDS = {"Dock", "Undock", "Minimize", "Maximize", "Actions", "Close", "Anchor", "Detach"};
    /**
     * Width and height of every glyph in pixels, so drawing coordinates run from 0 to SIZE - 1.
     */
    private static final int SIZE = 12;

    DTTitleButton(int kind) {
        super(new Glyph(kind));
        setName(KINDS[kind]);
        setMargin(new Insets(1, 1, 1, 1));
        // Not focusable, so pressing it leaves the keyboard focus where it was.
        setFocusable(false);
        setFlyOverAppearance(true);
    }

    /** A dock button named after the client's name, its tip naming the client's title. */
    DTTitleButton(int kind, String name, String title) {
        this(kind);
        // Replaces the plain kind name that this(kind) set: kind DOCK with name "Editor" gives
        // "DockEditor".
        setName(KINDS[kind] + name);
        // MessageFormat puts the title into the first argument placeholder of the resource
        // pattern.
        setToolTipText(MessageFormat.format(Desktop.sRes.getString("tooltip.TitleButtonDock"), title));
    }

    private static class Glyph implements Icon {
        private final int fKind;

        Glyph(int kind) {
            fKind = kind;
        }

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Draws on a copy of the context so the translation, colour and stroke set below do
            // not reach the caller's graphics; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(x, y);
            g2.setColor(c.isEnabled() ? c.getForeground() : c.getBackground().darker());
            g2.setStroke(new BasicStroke(1.5f));
            // s is the last pixel index, 11, so a shape inset by 2 ends at 9: CLOSE draws its
            // diagonals from (2,2) to (9,9) and from (2,9) to (9,2).
            int s = SIZE - 1;
            switch (fKind) {
                case CLOSE:
                    g2.drawLine(2, 2, s - 2, s - 2);
                    g2.drawLine(2, s - 2, s - 2, 2);
                    break;
                case MINIMIZE:
                    g2.drawLine(2, s - 2, s - 2, s - 2);
                    break;
                case MAXIMIZE:
                    g2.drawRect(2, 2, s - 4, s - 4);
                    break;
                case DOCK:
                    g2.drawRect(1, 1, s - 2, s - 2);
                    g2.drawLine(3, 6, 6, 9);
                    g2.drawLine(6, 9, 9, 3);
                    break;
                case UNDOCK:
                    g2.drawRect(1, 4, s - 5, s - 5);
                    g2.drawLine(5, 1, s - 1, 1);
                    g2.drawLine(s - 1, 1, s - 1, 7);
                    break;
                case ACTIONS:
                    g2.drawLine(2, 4, 6, 8);
                    g2.drawLine(6, 8, 10, 4);
                    break;
                // ANCHOR, DETACH and any other kind get a circle spanning 3 to 8 with a vertical
                // stroke at x = 5, running from y 10 to 8 below it for ANCHOR and from y 0 to 3
                // above it otherwise.
                default:
                    g2.drawOval(3, 3, s - 6, s - 6);
                    g2.drawLine(s / 2, fKind == ANCHOR ? s - 1 : 0, s / 2, fKind == ANCHOR ? s - 3 : 3);
                    break;
            }
            g2.dispose();
        }
    }
}
