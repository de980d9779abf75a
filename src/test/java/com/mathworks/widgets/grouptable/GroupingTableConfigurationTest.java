/*
 * Exercises GroupingTableConfiguration with no table on screen. It covers paired columns that
 * share one cell while they are side by side, fixed leading columns that cannot be moved or
 * hidden, sort direction toggling, and reordering by a column list or by keys. Every column is
 * made by column, which uses the key as the title and the item itself as the value.
 */
package com.mathworks.widgets.grouptable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GroupingTableConfigurationTest {
    static GroupingTableColumn<String> column(String key) {
        // The key serves as both key and title, and the converter returns the item unchanged.
        return new GroupingTableColumn<>(key, key, true, s -> s);
    }

    final GroupingTableColumn<String> fIcon = column("icon");
    final GroupingTableColumn<String> fName = column("name");
    final GroupingTableColumn<String> fSize = column("size");
    final GroupingTableColumn<String> fDate = column("date");

    @Test
    public void pairedColumnsSpanOneCellOnlyWhileSideBySide() {
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(
                Arrays.asList(fIcon, fName, fSize), Arrays.asList(new GroupingTablePair<>(fIcon, fName)));
        // In any row, a cell in name spans from column 0 across two columns, because icon and name
        // are paired and adjacent.
        assertEquals(0, configuration.getCellSpan(3, 1).getColumn());
        assertEquals(2, configuration.getCellSpan(3, 1).getColumnSpan());
        assertEquals(fName, configuration.getPairedColumn(0));
        // size is not in a pair, so its cell spans only itself.
        assertEquals(1, configuration.getCellSpan(3, 2).getColumnSpan());

        configuration.moveColumn(fSize, fIcon, null);
        // After this move the pair is gone and icon spans one cell. Once size is hidden, icon
        // spans two cells again, so the span follows which visible columns are currently side by
        // side.
        assertNull(configuration.getPair(fIcon));
        assertEquals(1, configuration.getCellSpan(0, 0).getColumnSpan());
        configuration.setColumnVisible(fSize, false);
        assertEquals(2, configuration.getCellSpan(0, 0).getColumnSpan());
    }

    @Test
    public void fixedColumnsNeitherMoveNorHideAndSortingToggles() {
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(
                Arrays.asList(fName, fSize, fDate), null, Collections.<VerticalAttribute<String>>emptyList(),
                Collections.<GroupingTablePair<String>>emptyList(), null, 1);
        configuration.moveColumn(fDate, null, fName);
        configuration.setColumnVisible(fName, false);
        assertEquals(Arrays.asList(fName, fSize, fDate), configuration.getVisibleColumns());
        configuration.moveColumn(fDate, fName, null);
        assertEquals(Arrays.asList(fName, fSize, fDate), configuration.getVisibleColumns());
        configuration.moveColumn(fDate, null, fSize);
        // Only this move changes the order, placing date before size.
        assertEquals(Arrays.asList(fName, fDate, fSize), configuration.getVisibleColumns());

        // The first call on a column sorts it ascending and a second call on it turns it
        // descending. Its index is 2 because size is now last in [name, date, size]. Switching to
        // date starts ascending again.
        configuration.setSortColumnOrToggleDirection(fSize);
        assertFalse(configuration.isSortedDescending());
        configuration.setSortColumnOrToggleDirection(fSize);
        assertTrue(configuration.isSortedDescending());
        assertEquals(2, configuration.getSortColumnIndex());
        configuration.setSortColumnOrToggleDirection(fDate);
        assertFalse(configuration.isSortedDescending());
        // The ascending comparator returns a positive value here, so "b" sorts after "A".
        assertTrue(configuration.getAscendingSortComparator().compare("b", "A") > 0);
    }

    @Test
    public void aKeyOrderReordersTheVisibleColumnsAndKeepsTheFixedOnesInPlace() {
        GroupingTableConfiguration<String> configuration = new GroupingTableConfiguration<>(
                Arrays.asList(fIcon, fName, fSize, fDate));
        // Without fixed columns, every visible column takes the requested order.
        configuration.setColumnDisplayOrder(Arrays.asList(fDate, fSize, fName, fIcon));
        assertEquals(Arrays.asList(fDate, fSize, fName, fIcon), configuration.getVisibleColumns());

        GroupingTableConfiguration<String> fixed = new GroupingTableConfiguration<>(
                Arrays.asList(fName, fSize, fDate), null, Collections.<VerticalAttribute<String>>emptyList(),
                Collections.<GroupingTablePair<String>>emptyList(), null, 2);
        // With the final argument 2, name and size are fixed, so the requested key order leaves
        // the columns as they were.
        fixed.setColumnDisplayOrderByKeys(new ArrayList<>(Arrays.asList("size", "date", "name")));
        assertEquals(Arrays.asList(fName, fSize, fDate), fixed.getVisibleColumns());
    }
}
