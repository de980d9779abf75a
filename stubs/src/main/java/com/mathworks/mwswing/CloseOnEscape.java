/* Stand-in for the host's Swing extension library: the Escape key binding its windows share. */
package com.mathworks.mwswing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

final class CloseOnEscape {
    private static final String KEY = "closeOnEscape";

    private CloseOnEscape() {
    }

    /** Binds Escape, anywhere in the window, to closing it as its close box does; or unbinds it. */
    static void set(JRootPane rootPane, final Window window, boolean enabled) {
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        if (enabled) {
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, KEY);
            rootPane.getActionMap().put(KEY, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                }
            });
        } else {
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(escape);
        }
    }
}
