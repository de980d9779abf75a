/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class MJDialog extends JDialog {
    private Component fFocusTarget;

    public MJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        focusTargetOnOpening();
    }

    public MJDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        focusTargetOnOpening();
    }

    private void focusTargetOnOpening() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (fFocusTarget != null) {
                    fFocusTarget.requestFocusInWindow();
                }
            }
        });
    }

    /** Escape closes the dialog as its close box does. */
    public void setCloseOnEscapeEnabled(boolean enabled) {
        CloseOnEscape.set(getRootPane(), this, enabled);
    }

    /** The component that gets the focus when the dialog opens. */
    public void setFocusTarget(Component target) {
        fFocusTarget = target;
    }
}
