/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.KeyEvent;

import javax.swing.Action;

/** Helpers for actions. */
public final class ActionUtils {
    private ActionUtils() {
    }

    /**
     * Sets the action's name; with markedMnemonic the '&' in the name marks its mnemonic, which
     * the action takes and the name loses.
     */
    public static void setName(Action action, String name, boolean markedMnemonic) {
        if (markedMnemonic && name != null) {
            int amp = name.indexOf('&');
            if (amp >= 0 && amp + 1 < name.length()) {
                action.putValue(Action.MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(name.charAt(amp + 1)));
            }
            name = MJUtilities.exciseMnemonic(name);
        }
        action.putValue(Action.NAME, name);
    }
}
