/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A file chooser that the host shows as each platform does: on some platforms the dialog does not
 * block, and its result is told to a change listener. Here every dialog is the Swing one, modal;
 * the listener is told once it closes.
 */
public class MJFileChooserPerPlatform extends JFileChooser {
    private int fState = CANCEL_OPTION;

    /** How the last dialog closed: APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION. */
    public int getState() {
        return fState;
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) {
        fState = super.showDialog(parent, approveButtonText);
        return fState;
    }

    public void showOpenDialog(Component parent, ChangeListener listener) {
        showOpenDialog(parent);
        listener.stateChanged(new ChangeEvent(this));
    }

    public void showSaveDialog(Component parent, ChangeListener listener) {
        showSaveDialog(parent);
        listener.stateChanged(new ChangeEvent(this));
    }
}
