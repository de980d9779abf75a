/*
 * Static helpers for grouping tables, working on trees of GroupingTableRow. Some fill a table from
 * an ExpansionContext's asynchronous children, wrapping each item in an ADD transaction. Others
 * build groups from items by a converted title, pick a header gradient, or set column widths from
 * a configuration. Others reverse or sort row trees in place, turn rows into items or index maps,
 * flatten one level of groups, search rows by item, or drop placeholder rows.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public final class GroupingTableUtils {
    private GroupingTableUtils() {}

    /** Recursively refreshes the expansion contexts of the given row and all its descendants */
    static <T> void refreshRecursively(GroupingTableRow<T> row) {
        // Depth-first, with each parent refreshed before its children. A null row does nothing; a
        // row with no context or no children skips only that part.
        if (row != null) {
            ExpansionContext<T> expansionContext = row.getExpansionContext();
            if (expansionContext != null) {
                expansionContext.refresh();
            }

            List<GroupingTableRow<T>> children = row.getChildren();
            if (children != null) {
                for (final GroupingTableRow<T> row1 : children) {
                    refreshRecursively(row1);
                }
            }
        }
    }

    static <T> void populateFirstChild(ExpansionContext<T> expansionContext,
                                                  final GroupingTableTransaction.Target<T> target) {
        // Each received item becomes its own one-ADD transaction, applied straight to target
        // without a populator. This receiver returns false, whereas populate's receiver returns
        // true.
        expansionContext.getChildrenAsynchronously(new AsyncReceiver<T>() {
            public boolean receive(T item) {
                GroupingTableTransaction<T> transaction =
                        new GroupingTableTransaction<T>();
                transaction.add(GroupingTableTransaction.Type.ADD, item);
                transaction.apply(target);
                return false;
            }
        });
    }

    static <T> void populate(final GroupingTablePopulator<T> populator,
                                                 ExpansionContext<T> expansionContext,
                                                 final GroupingTableTransaction.Target<T> target) {

        // A null finishCode means nothing runs when the children are finished.
        populate(populator, expansionContext, target, null);
    }

    static <T> void populate(final GroupingTablePopulator<T> populator,
                                                 ExpansionContext<T> expansionContext,
                                                 final GroupingTableTransaction.Target<T> target,
                                                 final Runnable finishCode) {
        expansionContext.getChildrenAsynchronously(new AsyncReceiver<T>() {
            // Each item is queued as a separate one-ADD transaction through
            // populator.requestTransaction, so the populator decides when the target gets it.
            public boolean receive(T item) {
                GroupingTableTransaction<T> transaction =
                        new GroupingTableTransaction<T>();
                transaction.add(GroupingTableTransaction.Type.ADD, item);
                populator.requestTransaction(transaction, target);
                return true;
            }

            public void finished() {
                if (finishCode != null) {
                    finishCode.run();
                }
            }
        });
    }
    
    /**
     * Gets a GradientPaint for a row or column grouping header.
     * 
     * @param rect The Rectangle that specifies the top and bottom points of the gradient.
     * @return The GradientPaint that should be used to paint the grouping header.
     */
    public static GradientPaint getGroupHeaderGradient(Rectangle rect) {
        Color stop1Default = UIManager.getColor("control");
        // In high contrast mode both stops stay the "control" color, giving a flat fill. Otherwise
        // the gradient runs from white to a fixed light color, converted to the current color
        // scheme with the control color as reference.
        boolean hc = MJUtilities.isHighContrast();
        Color stop1 = stop1Default;
        Color stop2 = stop1Default;
        if (!hc) {
            stop1 = new Color(255, 255, 255);
            stop2 = new Color(242, 241, 246);
            stop2 = ColorUtils.convertToCurrentColorScheme(stop2, stop1Default);
        }
        // Both points share rect's x, so the color changes only with y, from the top edge to the
        // bottom edge.
        GradientPaint gradient =
            new GradientPaint(new Point2D.Double(rect.getX(), rect.getY()), stop1,
                new Point2D.Double(rect.getX(), rect.getY() + rect.getHeight()), stop2);
        return gradient;
    }
    
    public static <T> List<Group<T>> getNonEmptyGroups(final List<Group<T>> groups) {
        // Input order is kept, and the result is a new list; groups is not changed.
        final List<Group<T>> nonEmpties = new Vector<Group<T>>();
        for (final Group<T> group : groups) {
            if (group.size() > 0) {
                nonEmpties.add(group);
            }
        }
        return nonEmpties;
    }
    
    public static <T> List<Group<T>> generateDirectGrouping(final List<T> items,
                                                            final Converter<T, String> converter) {
        return generateDirectGrouping(null, items, converter);
    }

    public static <T> List<Group<T>> generateDirectGrouping(final Icon icon,
                                                            final List<T> items,
                                                            final Converter<T, String> converter) {
        // The map compares titles ignoring case, so titles that differ only in case share one
        // group, named after the first spelling seen. Groups come out sorted ignoring case:
        // "beta", "Alpha", "BETA" give "Alpha" [Alpha] and "beta" [beta, BETA].
        final Map<String, Group<T>> map = new TreeMap<String, Group<T>>(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        for (final T item : items) {
            String title = converter.convert(item);
            Group<T> group = map.get(title);
            if (group == null) {
                group = new Group<T>(title, title, icon);
                map.put(title, group);
            }
            // Within a group, items keep their input order.
            group.addItem(item);
        }

        return new Vector<Group<T>>(map.values());
    }

    static <T> void restoreColumnSizes(Converter<String, Integer> columnSizeGetter,
                                       GroupingTableConfiguration<T> configuration,
                                       Map<GroupingTableColumn<T>, TableColumn> columns) {
        for (GroupingTableColumn<T> column : columns.keySet()) {
            GroupingTableConfiguration.ColumnSize size = configuration.getColumnSize(column);
            // A fixed size sets minimum, maximum, preferred and actual width all to that size,
            // locking the column.
            if (size.isFixed()) {
                columns.get(column).setMinWidth(size.getSize());
                columns.get(column).setMaxWidth(size.getSize());
                columns.get(column).setPreferredWidth(size.getSize());
                columns.get(column).setWidth(size.getSize());
            } else {
                // A getter value of 40 gives a default of 60. A configured 50 yields
                // max(60,50)=60, a configured 80 yields 80, and an unconfigured column gets
                // 60*2=120.
                int defaultSize = (int) (columnSizeGetter.convert(column.getName()) * 1.5);

                int finalSize;

                if (size.isConfigured()) {
                    finalSize = Math.max(defaultSize, size.getSize());
                } else {
                    finalSize = defaultSize * 2;
                }

                columns.get(column).setPreferredWidth(finalSize);
                columns.get(column).setWidth(finalSize);
            }
        }
    }


    static <T> void reverseOrderRecursively(List<GroupingTableRow<T>> rows) {
        // Reverses in place at every level, top list first, then each row's subtree.
        Collections.reverse(rows);
        for (final GroupingTableRow<T> row : rows) {
            reverseOrderRecursively(row);
        }
    }

    static <T> void reverseOrderRecursively(GroupingTableRow<T> row) {
        List<GroupingTableRow<T>> children = row.getChildren();
        if (children != null) {
            Collections.reverse(children);
            // The reversed list is passed back through setChildren so the row takes up the new
            // order.
            row.setChildren(children);
            for (final GroupingTableRow<T> child : children) {
                reverseOrderRecursively(child);
            }
        }
    }

    static <T> void sortRecursively(List<GroupingTableRow<T>> children,
                                    Comparator<T> comparator) {
        // Collections.sort is stable, so rows whose items compare equal keep their relative order.
        Collections.sort(children, createRowComparatorFromItemComparator(comparator));
        for (final GroupingTableRow<T> child : children) {
            sortRecursively(child, comparator);
        }
    }

    static <T> void sortRecursively(GroupingTableRow<T> row,
                                    Comparator<T> comparator) {
        List<GroupingTableRow<T>> children = row.getChildren();
        if (children != null) {
            Collections.sort(children, createRowComparatorFromItemComparator(comparator));
            row.setChildren(children);
            for (final GroupingTableRow<T> child : children) {
                sortRecursively(child, comparator);
            }
        }
    }

    /** Sorts only the given list.  Does not recurse */
    static <T> void sortNonRecursively(List<GroupingTableRow<T>> children,
                                       Comparator<T> comparator,
                                       boolean descending) {
        // A null comparator leaves the list untouched. descending reverses the whole row ordering,
        // so rows with null items, first when ascending, come last.
        if (comparator != null) {
            Comparator<GroupingTableRow<T>> rowComparator = createRowComparatorFromItemComparator(comparator);
            Collections.sort(children, descending ? Collections.reverseOrder(rowComparator) : rowComparator);
        }
    }

    /**
     * Creates a Comparator for GroupTableRows given a Comparator for the GroupingTableRows'
     * items.  If both items are non-null, the ordering supplied by the item Comparator is used.
     * If both items are null, they are considered equal; otherwise a row with a null item
     * sorts first.
     */
    static <T> Comparator<GroupingTableRow<T>> createRowComparatorFromItemComparator(final Comparator<T> itemComparator) {
        return new Comparator<GroupingTableRow<T>>() {
            public int compare(GroupingTableRow<T> o1, GroupingTableRow<T> o2) {
                T item1 = o1.getItem();
                T item2 = o2.getItem();
                if (item1 == null && item2 == null) {
                    return 0;
                }
                if (item1 == null || item2 == null) {
                    return (item1 == null ? -1 : 1);
                }
                return itemComparator.compare(item1, item2);
            }
        };
    }

    /** Returns the list of all items (leafs) in the given list */
    static <T> List<T> rowsToItems(List<GroupingTableRow<T>> rows) {
        // Looks only at the given list, without descending into children; rows with null items,
        // such as group rows, are skipped.
        List<T> items = new ArrayList<T>(rows.size());
        for (GroupingTableRow<T> row : rows) {
            if (row.getItem() != null) {
                items.add(row.getItem());
            }
        }

        return items;
    }

    /** Returns a mapping of each row's item to the row index */
    static <T> Map<T, Integer> getRowIndices(List<GroupingTableRow<T>> rows) {
        Map<T, Integer> indices = new HashMap<T, Integer>();
        for (int i = 0; i < rows.size(); i++) {
            // A row with a null item maps the null key. A repeated item keeps its last index:
            // items [a, b, a] give a→2 and b→1.
            indices.put(rows.get(i).getItem(), i);
        }

        return indices;
    }

    static <T> List<GroupingTableRow<T>> flattenGroups(List<GroupingTableRow<T>> rows) {
        List<GroupingTableRow<T>> flatRows = new ArrayList<GroupingTableRow<T>>();
        // Flattens one level only. Rows with items are kept; each item-less row is dropped and
        // replaced by its direct children, which are detached from it. A child that is itself a
        // group row stays as it is, and an item-less row with null children disappears.
        for (GroupingTableRow<T> row : rows) {
            if (row.getItem() != null) {
                flatRows.add(row);
            } else {
                List<GroupingTableRow<T>> children = row.getChildren();
                if (children != null) {
                    // Do copy to avoid concurrent modification
                    List<GroupingTableRow<T>> copy1 = new ArrayList<GroupingTableRow<T>>(children);
                    row.removeAllChildren();
                    for (GroupingTableRow<T> child : copy1) {
                        flatRows.add(child);
                    }
                }
            }
        }
        return flatRows;
    }

    static <T> GroupingTableRow<T> findRowRecursively(List<GroupingTableRow<T>> searchIn, T findWhat) {
        // This whole list is checked first, so a match here wins over any match in children. After
        // that each row's subtree is searched fully, in order, before the next row's; null comes
        // back when nothing matches.
        for (GroupingTableRow<T> row : searchIn) {
            if (row.getItem() != null && row.getItem().equals(findWhat)) {
                return row;
            }
        }

        for (GroupingTableRow<T> row : searchIn) {
            List<GroupingTableRow<T>> children = row.getChildren();
            if (children != null) {
                GroupingTableRow<T> findIn = findRowRecursively(children, findWhat);
                if (findIn != null) {
                    return findIn;
                }
            }
        }

        return null;
    }

    /** Returns a copy list without all placeholders in it */
    static <T> List<GroupingTableRow<T>> withoutPlaceholders(List<GroupingTableRow<T>> rows) {
        // Filters only the top-level list; nested children are not examined.
        List<GroupingTableRow<T>> result = new ArrayList<GroupingTableRow<T>>();
        for (GroupingTableRow<T> row : rows) {
            if (!row.isPlaceholder()) {
                result.add(row);
            }
        }
        return result;
    }
    
}
