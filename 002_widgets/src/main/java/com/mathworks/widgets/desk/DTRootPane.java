package com.mathworks.widgets.desk;

import java.awt.event.KeyEvent;

import javax.swing.JRootPane;

/**
 * The root pane of a desktop frame. Windows that float above the frame hand it the key strokes
 * meant for the frame's menus and accelerators.
 */
class DTRootPane extends JRootPane {
    @Override
    public void processKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
    }
}
