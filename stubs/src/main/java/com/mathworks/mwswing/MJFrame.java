/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MJFrame extends JFrame {
    /** The MJFrame that holds the component, the component itself if it is one, or null. */
    public static MJFrame getFrame(Component component) {
        if (component == null || component instanceof MJFrame) {
            return (MJFrame) component;
        }
        return (MJFrame) SwingUtilities.getAncestorOfClass(MJFrame.class, component);
    }

    /** Escape closes the frame as its close box does. */
    public void setCloseOnEscapeEnabled(boolean enabled) {
        CloseOnEscape.set(getRootPane(), this, enabled);
    }
}
