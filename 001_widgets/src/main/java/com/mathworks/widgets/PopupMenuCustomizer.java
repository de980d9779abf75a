package com.mathworks.widgets;

import javax.swing.JPopupMenu;

/**
 * Fills or changes a popup menu just before it is shown. DropdownButton, PickerButton and the
 * options button of SearchTextField call it before every showing.
 */
public interface PopupMenuCustomizer {
    void customize(JPopupMenu menu);
}
