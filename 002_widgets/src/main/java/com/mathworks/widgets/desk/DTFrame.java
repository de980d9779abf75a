package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJFrame;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A top-level window of the desktop. It is one of the desktop's frames from its creation until it
 * is disposed.
 */
public class DTFrame extends MJFrame {
    private final Desktop fDesktop;

    DTFrame(Desktop desktop, String name) {
        fDesktop = desktop;
        setName(name);
        desktop.addFrame(this);
    }

    Desktop getDesktop() {
        return fDesktop;
    }

    /** The key stroke runs the action wherever the focus is in this frame. */
    void addRootBinding(KeyStroke keyStroke, Action action) {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action);
        getRootPane().getActionMap().put(action, action);
    }

    /** Removes the key stroke's binding if it runs the action. */
    void removeRootBinding(KeyStroke keyStroke, Action action) {
        if (getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(keyStroke) == action) {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(keyStroke);
            getRootPane().getActionMap().remove(action);
        }
    }

    @Override
    public void dispose() {
        fDesktop.removeFrame(this);
        super.dispose();
    }
}
