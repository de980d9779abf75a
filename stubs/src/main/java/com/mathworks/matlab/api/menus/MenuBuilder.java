/* Stand-in for the host's menu interfaces: only the members this program calls. */
package com.mathworks.matlab.api.menus;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;

import javax.swing.Action;

/** Fills a menu or popup menu group by group. */
public interface MenuBuilder {
    MJMenuItem add(MenuGroupID groupID, Action action);

    Component add(MenuGroupID groupID, Component component);

    void insertNextGroup(MenuGroupID groupID);

    MJMenu getMenu();

    MJPopupMenu getPopupMenu();
}
