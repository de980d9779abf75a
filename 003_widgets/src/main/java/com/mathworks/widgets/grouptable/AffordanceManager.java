package com.mathworks.widgets.grouptable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives each item of a table the display effects of the configuration's affordances, stacked in
 * their order, and repaints the table when the affordances change.
 */
final class AffordanceManager<T> {
    private final GroupingTable<T> fTable;

    AffordanceManager(final GroupingTable<T> table) {
        fTable = table;
        fTable.getConfiguration().addPropertyChangeListener(GroupingTableConfiguration.AFFORDANCES_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                fTable.repaint();
            }
        });
    }

    /** The effects for the item, or null when no affordance gives any. */
    DisplayEffects getEffects(T item) {
        final List<DisplayEffects> effects = new ArrayList<DisplayEffects>();
        for (Affordance<T> affordance : fTable.getConfiguration().getAffordances()) {
            final DisplayEffects one = affordance.getEffects(item);
            if (one != null) {
                effects.add(one);
            }
        }
        if (effects.isEmpty()) {
            return null;
        }
        return effects.size() == 1 ? effects.get(0) : new DisplayEffects(effects.toArray(new DisplayEffects[effects.size()]));
    }

    /** The effects for the row's item; group rows have none. */
    DisplayEffects getEffects(GroupingTableRow<T> row) {
        return row == null || row.getItem() == null ? null : getEffects(row.getItem());
    }
}
