/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/** An action of a kit that works on the text component it is invoked on. */
public abstract class BaseAction extends TextAction {
    /** Bits of what the action resets or saves around its run; kept for the callers. */
    protected int updateMask;

    public BaseAction(String name) {
        this(name, 0);
    }

    public BaseAction(String name, int updateMask) {
        super(name);
        this.updateMask = updateMask;
    }

    public abstract void actionPerformed(ActionEvent evt, JTextComponent target);

    public void actionPerformed(ActionEvent evt) {
        JTextComponent target = getTextComponent(evt);
        if (target != null || evt == null) {
            actionPerformed(evt, target);
        }
    }

    public String toString() {
        return String.valueOf(getValue(Action.NAME));
    }
}
