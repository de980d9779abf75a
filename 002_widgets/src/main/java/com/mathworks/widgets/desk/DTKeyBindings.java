package com.mathworks.widgets.desk;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * The desktop's key strokes for the commands of the frame that has the focus: dock, undock,
 * maximize, minimize, full screen and closing the item.
 */
final class DTKeyBindings {
    private static final DTKeyBindings INSTANCE = new DTKeyBindings();

    private final InputMap fInputMap = new InputMap();

    private DTKeyBindings() {
        int shortcut = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, shortcut), "dock");
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, shortcut), "undock");
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, shortcut), "maximize");
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcut), "minimize");
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "toggle-full-screen");
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK), "close-item");
    }

    static DTKeyBindings getInstance() {
        return INSTANCE;
    }

    InputMap getInputMap() {
        return fInputMap;
    }
}
