/*
 * Builds header menus from the model's configuration: a grouping submenu and show/hide check
 * items. Each item's tick is read from the configuration when the menu is built, and its listener
 * writes the change straight back to the configuration, so a menu built earlier can show stale
 * ticks.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPopupMenu;

/** The menu items of a table header: how to group the rows, and which columns to show. */
public final class ColumnActions<T> {
    private final GroupingTableModel<T> fModel;

    ColumnActions(GroupingTableModel<T> model) {
        fModel = model;
    }

    /** A menu with "none" and each grouping mode the columns offer, the current one ticked. */
    public MJMenu createGroupingMenu() {
        final GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
        final MJMenu menu = new MJMenu(GroupingTableResources.getString("table.groupBy"));
        final MJCheckBoxMenuItem none = new MJCheckBoxMenuItem(GroupingTableResources.getString("table.noGrouping"));
        none.setSelected(configuration.isCurrentGroupMode(null, null));
        none.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                configuration.ungroup();
            }
        });
        menu.add(none);
        // Holds the grouping mode keys already listed; Set.add returns false for a repeated key,
        // so a mode offered by several columns appears once, bound to the first column in
        // getAllColumns order that offers it.
        final Set<String> listed = new HashSet<String>();
        for (final GroupingTableColumn<T> column : configuration.getAllColumns()) {
            for (final GroupingMode<T> mode : column.getGroupingModes()) {
                if (listed.add(mode.getKey())) {
                    final MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(mode.getName());
                    item.setSelected(configuration.isCurrentGroupMode(column, mode));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            configuration.setGroupMode(column, mode);
                        }
                    });
                    menu.add(item);
                }
            }
        }
        return menu;
    }

    /** Adds an item for each column that may be hidden and each vertical attribute, ticked while it shows. */
    public void addShowItems(JPopupMenu menu) {
        final GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
        for (final GroupingTableColumn<T> column : configuration.getAllColumnsInDefaultOrder()) {
            // Columns that cannot hide get no item at all, so they cannot be switched off from
            // this menu.
            if (column.canHide()) {
                final MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(column.getName());
                item.setSelected(configuration.isColumnVisible(column));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Reads visibility at click time rather than using the tick captured at
                        // build time, so even a stale menu flips the column's real state.
                        configuration.setColumnVisible(column, !configuration.isColumnVisible(column));
                    }
                });
                menu.add(item);
            }
        }
        for (final VerticalAttribute<T> attribute : configuration.getAllVerticalAttributes()) {
            final MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(attribute.getName());
            // The tick and the toggle below both use isVerticalAttributeOrColumnVisible, so a
            // click sets the attribute to the opposite of that combined answer.
            item.setSelected(configuration.isVerticalAttributeOrColumnVisible(attribute));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    configuration.setVerticalAttributeVisible(attribute, !configuration.isVerticalAttributeOrColumnVisible(attribute));
                }
            });
            menu.add(item);
        }
    }
}
