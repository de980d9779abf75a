/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.binding;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class KeyStrokeUtils {
    /** The modifier of menu shortcuts (in the older InputEvent masks): Command on the Mac, else Ctrl. */
    public static final int MENU_SHORTCUT_KEY_MASK =
            System.getProperty("os.name", "").startsWith("Mac") ? InputEvent.META_MASK : InputEvent.CTRL_MASK;

    private KeyStrokeUtils() {
    }

    /** The keystrokes as the user reads them, e.g. "Ctrl+M", those of a sequence set apart by spaces. */
    public static String translateKeyStrokes(KeyStrokeList keyStrokes) {
        StringBuilder text = new StringBuilder();
        for (KeyStroke keyStroke : keyStrokes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
            text.append(modifiers.isEmpty() ? "" : modifiers + "+").append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
        }
        return text.toString();
    }
}
