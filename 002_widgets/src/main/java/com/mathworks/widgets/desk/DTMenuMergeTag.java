package com.mathworks.widgets.desk;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Marks a menu so that the desktop can merge it with the menu of the same tag in another menu
 * bar. The tag is kept on the menu as a client property, and on an action as its value under this
 * class's name.
 */
public class DTMenuMergeTag {
    /** The desktop's own menu of a frame's menu bar. */
    public static final DTMenuMergeTag DESKTOP = new DTMenuMergeTag("Desktop");
    /** The submenu that moves a document on its document bar. */
    public static final DTMenuMergeTag MOVE_ON_BAR = new DTMenuMergeTag("MoveOnBar");
    /** The submenu that puts the document bar on a side of its container. */
    public static final DTMenuMergeTag BAR_POSITION = new DTMenuMergeTag("BarPosition");

    private final String fName;

    public DTMenuMergeTag(String name) {
        fName = name;
    }

    public void setTag(JComponent component) {
        component.putClientProperty(DTMenuMergeTag.class, this);
    }

    /** The tag of the component, or null if it has none. */
    static DTMenuMergeTag getTag(JComponent component) {
        return (DTMenuMergeTag) component.getClientProperty(DTMenuMergeTag.class);
    }

    /** The tag of the action, or null if it has none. */
    static DTMenuMergeTag getTag(Action action) {
        return (DTMenuMergeTag) action.getValue(DTMenuMergeTag.class.getName());
    }

    @Override
    public String toString() {
        return fName;
    }
}
