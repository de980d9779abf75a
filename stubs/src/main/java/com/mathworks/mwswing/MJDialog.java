/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Keys typed at the given component (the focus owner when the dialog was asked for) before the
     * dialog first has the focus are held, then typed into the dialog's focus owner.
     */
    public void catchPrematureKeyEvents(final Component focusOwner) {
        if (focusOwner == null) {
            return;
        }
        final List<KeyEvent> caught = new ArrayList<KeyEvent>();
        final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final KeyEventDispatcher catcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                return e.getComponent() == focusOwner && caught.add(e);
            }
        };
        manager.addKeyEventDispatcher(catcher);
        WindowAdapter release = new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent event) {
                windowClosed(event);
                Component target = getFocusOwner();
                for (KeyEvent e : caught) {
                    if (target != null) {
                        target.dispatchEvent(new KeyEvent(target, e.getID(), e.getWhen(), e.getModifiersEx(),
                                                          e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
                    }
                }
            }

            @Override
            public void windowClosed(WindowEvent event) {
                manager.removeKeyEventDispatcher(catcher);
                removeWindowFocusListener(this);
                removeWindowListener(this);
            }
        };
        addWindowFocusListener(release);
        addWindowListener(release);
    }
}
