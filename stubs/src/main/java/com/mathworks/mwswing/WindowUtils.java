/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public final class WindowUtils {
    /** Where a popup goes beside a text component. */
    public enum TextPopupLocation {
        /** Below the component, or above it where there is more room there. */
        BELOW_PREFERRED
    }

    private WindowUtils() {
    }

    /** The bounds of the main screen, less its task bars and menu bars. */
    public static Rectangle getScreenBounds() {
        return MJUtilities.getScreenBounds();
    }

    /** The union of the bounds of all screens. */
    public static Rectangle getVirtualScreenBounds() {
        Rectangle bounds = new Rectangle();
        for (java.awt.GraphicsDevice device : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            bounds = bounds.union(device.getDefaultConfiguration().getBounds());
        }
        return bounds;
    }

    /** The window that holds the component, the component itself if it is one, or null. */
    public static Window getWindowForComponent(Component component) {
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * The screen bounds of a popup beside the text component: the preferred size, cut to the room
     * on the screen but never below the minimum height.
     */
    public static Rectangle computeTextPopupBounds(Dimension preferred, Dimension minimum,
                                                   JTextComponent text, TextPopupLocation location) {
        if (!text.isShowing()) {
            return new Rectangle(0, 0, preferred.width, preferred.height);
        }
        Point origin = text.getLocationOnScreen();
        GraphicsConfiguration config = text.getGraphicsConfiguration();
        Rectangle screen = config.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
        int top = screen.y + insets.top;
        int bottom = screen.y + screen.height - insets.bottom;
        int below = bottom - (origin.y + text.getHeight());
        int above = origin.y - top;
        int height = preferred.height;
        int y;
        if (height <= below || below >= above) {
            height = Math.max(minimum.height, Math.min(height, below));
            y = origin.y + text.getHeight();
        } else {
            height = Math.max(minimum.height, Math.min(height, above));
            y = origin.y - height;
        }
        return new Rectangle(origin.x, y, preferred.width, height);
    }

    /** A new dialog owned by the window that holds the parent; with no such window, an unowned one. */
    public static MJDialog createDialogToParent(Component parent, String title, boolean modal) {
        Window window = getWindowForComponent(parent);
        if (window instanceof Dialog) {
            return new MJDialog((Dialog) window, title, modal);
        }
        return new MJDialog(window instanceof Frame ? (Frame) window : null, title, modal);
    }

    /**
     * Places the window centred under the title bar of its parent, or centred on the screen when
     * there is no parent showing.
     */
    public static void positionUnderneathParentTitle(Window parent, Window window) {
        if (parent == null || !parent.isShowing()) {
            window.setLocationRelativeTo(null);
            return;
        }
        int titleHeight = parent.getInsets().top;
        window.setLocation(parent.getX() + (parent.getWidth() - window.getWidth()) / 2, parent.getY() + titleHeight);
        ensureOnScreen(window);
    }

    /** Moves the window, keeping its size, so that as much of it as fits lies on the screens. */
    public static void ensureOnScreen(Window window) {
        Rectangle screen = getVirtualScreenBounds();
        Rectangle bounds = window.getBounds();
        bounds.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
        bounds.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
        window.setLocation(bounds.x, bounds.y);
    }
}
