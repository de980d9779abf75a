/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MJFrame extends JFrame {
    /** The frame that holds the component, the component itself if it is one, or null. */
    public static Frame getFrame(Component component) {
        if (component == null || component instanceof Frame) {
            return (Frame) component;
        }
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
    }

    /** Escape closes the frame as its close box does. */
    public void setCloseOnEscapeEnabled(boolean enabled) {
        CloseOnEscape.set(getRootPane(), this, enabled);
    }
}
