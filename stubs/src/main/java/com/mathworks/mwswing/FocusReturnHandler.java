/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

/** Remembers where the focus came from when the component gained it, and can send it back there. */
public class FocusReturnHandler {
    private final JComponent fComponent;
    private Component fPrevious;

    public FocusReturnHandler(JComponent component) {
        fComponent = component;
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (e.getOppositeComponent() != null) {
                    fPrevious = e.getOppositeComponent();
                }
            }
        });
    }

    /** Gives the focus back to the component that had it before, or to the next one. */
    public void relinquishFocus() {
        if (fPrevious != null && fPrevious.isShowing()) {
            fPrevious.requestFocusInWindow();
        } else {
            fComponent.transferFocus();
        }
    }
}
