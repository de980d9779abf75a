package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * A menu that another menu can be merged into: a submenu of the other that carries the merge tag
 * of one of this menu's submenus adds its items to that submenu; everything else is appended.
 * The other menu keeps its own items; this menu gets items that run the same commands.
 */
class DTMenu extends MJMenu {
    DTMenu(String text) {
        super(text);
    }

    void merge(JMenu other) {
        merge(this, other);
    }

    private static void merge(JMenu target, JMenu source) {
        for (Component component : source.getMenuComponents()) {
            if (component instanceof JMenu) {
                JMenu menu = (JMenu) component;
                DTMenuMergeTag tag = DTMenuMergeTag.getTag(menu);
                JMenu same = tag == null ? null : findSubmenu(target, tag);
                if (same == null) {
                    same = new MJMenu(menu.getText());
                    target.add(same);
                }
                merge(same, menu);
            } else if (component instanceof JSeparator) {
                target.addSeparator();
            } else if (component instanceof JMenuItem) {
                target.add(copy((JMenuItem) component));
            }
        }
    }

    private static JMenu findSubmenu(JMenu menu, DTMenuMergeTag tag) {
        for (Component component : menu.getMenuComponents()) {
            if (component instanceof JMenu && DTMenuMergeTag.getTag((JMenu) component) == tag) {
                return (JMenu) component;
            }
        }
        return null;
    }

    /** An item with the same action, or, for one without, an item that clicks the original. */
    private static JMenuItem copy(final JMenuItem item) {
        if (item.getAction() != null) {
            return new JMenuItem(item.getAction());
        }
        JMenuItem copy = new JMenuItem(new AbstractAction(item.getText(), item.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                item.doClick(0);
            }
        });
        copy.setEnabled(item.isEnabled());
        return copy;
    }
}
