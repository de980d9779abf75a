package com.mathworks.widgets.desk;

import javax.swing.JComponent;

/**
 * Marks a menu so that the desktop can merge it with the menu of the same tag in another menu
 * bar. The tag is kept on the menu as a client property.
 */
public class DTMenuMergeTag {
    private final String fName;

    public DTMenuMergeTag(String name) {
        fName = name;
    }

    public void setTag(JComponent component) {
        component.putClientProperty(DTMenuMergeTag.class, this);
    }

    @Override
    public String toString() {
        return fName;
    }
}
