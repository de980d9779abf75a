/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.AbstractAction;

public abstract class MJAbstractAction extends AbstractAction {
    public MJAbstractAction() {
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    /** The text of the buttons and menu items made from this action. */
    public void setName(String name) {
        putValue(NAME, name);
    }

    /** The tool tip of the buttons and menu items made from this action; null for none. */
    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }

    public String getTip() {
        return (String) getValue(SHORT_DESCRIPTION);
    }

    /** The checked state that toggle buttons and check box items made from this action show. */
    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, selected);
    }
}
