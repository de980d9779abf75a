package com.mathworks.widgets.desk;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Finds the menus of a desktop frame's menu bar by their merge tags.
 */
final class DTMenuBar {
    private DTMenuBar() {
    }

    /** The menu of the bar that carries the tag, or null. */
    static JMenu findMenu(JMenuBar menuBar, DTMenuMergeTag tag) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null && DTMenuMergeTag.getTag(menu) == tag) {
                return menu;
            }
        }
        return null;
    }
}
