/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.MouseEvent;

/** A mouse event that may stand for a key, such as a menu chosen from the keyboard. */
public class MMouseEvent extends MouseEvent {
    private final boolean fKeyTriggered;

    public MMouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
                       boolean popupTrigger, boolean keyTriggered) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
        fKeyTriggered = keyTriggered;
    }

    public boolean isKeyTriggered() {
        return fKeyTriggered;
    }
}
