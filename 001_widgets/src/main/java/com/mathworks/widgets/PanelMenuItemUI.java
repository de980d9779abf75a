package com.mathworks.widgets;

import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * The look of the items that DropdownButton and PickerButton place in their menus as panel cells:
 * an icon and a label only, with no check mark or submenu arrow column.
 */
public class PanelMenuItemUI extends BasicMenuItemUI {
    @Override
    protected void installDefaults() {
        super.installDefaults();
        checkIcon = null;
        arrowIcon = null;
    }
}
