/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Scrolls a component while something is dragged near the edges of its visible part: by a row
 * near the top or bottom, by a column near the left or right. The band is as wide as a row is
 * tall (or a column wide).
 */
public class AutoScroller {
    private final JComponent fComponent;

    public AutoScroller(JComponent component) {
        fComponent = component;
    }

    public int getAutoscrollRowHeight() {
        return 15;
    }

    public int getAutoscrollColumnWidth() {
        return 15;
    }

    /** The bands, in the component's coordinates, around its visible part. */
    public Insets getAutoscrollInsets() {
        Rectangle r = fComponent.getVisibleRect();
        int h = getAutoscrollRowHeight();
        int w = getAutoscrollColumnWidth();
        return new Insets(r.y + h, r.x + w,
                          fComponent.getHeight() - r.y - r.height + h, fComponent.getWidth() - r.x - r.width + w);
    }

    public void autoscroll(Point location) {
        Rectangle r = fComponent.getVisibleRect();
        int h = getAutoscrollRowHeight();
        int w = getAutoscrollColumnWidth();
        int dy = location.y < r.y + h ? -h : location.y > r.y + r.height - h ? h : 0;
        int dx = location.x < r.x + w ? -w : location.x > r.x + r.width - w ? w : 0;
        fComponent.scrollRectToVisible(new Rectangle(r.x + dx, r.y + dy, r.width, r.height));
    }
}
