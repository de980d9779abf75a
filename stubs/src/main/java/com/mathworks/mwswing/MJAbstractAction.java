/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.AbstractAction;

public abstract class MJAbstractAction extends AbstractAction {
    public MJAbstractAction() {
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    /** The tool tip of the buttons and menu items made from this action; null for none. */
    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }
}
