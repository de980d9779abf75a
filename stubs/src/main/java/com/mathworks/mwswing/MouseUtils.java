/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class MouseUtils {
    private MouseUtils() {
    }

    /** A second click of the left button. */
    public static boolean isDoubleClickEvent(MouseEvent event) {
        return event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event);
    }
}
