/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt.window;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that gives the focus to its component when the window is activated, and
 * disposes the window when the user closes it. Built on a window, it listens to that window.
 */
public class MWWindowActivater extends WindowAdapter {
    private final Component fComponent;

    public MWWindowActivater(Component component) {
        fComponent = component;
        if (component instanceof Window) {
            ((Window) component).addWindowListener(this);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
        fComponent.requestFocus();
    }

    @Override
    public void windowClosing(WindowEvent e) {
        e.getWindow().dispose();
    }
}
