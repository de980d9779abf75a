/*
 * Describes one column of a grouping table: a key that alone decides equality, a display name, a
 * value type, a hide flag, an optional header icon, grouping modes, an optional editor, a
 * converter from row object to cell value and a comparator. A missing converter falls back to
 * toString, and a missing comparator compares the converted values' strings ignoring case. Each
 * call for a cell renderer builds a new one, while a header icon makes the column offer a header
 * renderer that wraps a base renderer.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.TreeTable;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public final class GroupingTableColumn<T> {
    private final String fName;
    private final String fKey;
    private final Class<?> fType;
    private final boolean fCanHide;
    private final Icon fOriginalHeaderIcon;

    private final List<GroupingMode<T>> fGroupingModes;
    private final Converter<T, ?> fConverter;
    private final GroupingTableEditor<T> fEditor;
    private final Comparator<T> fComparator;

    /**
     * Built on the first header render from the table's indent, then reused; later indent changes
     * do not reach it.
     */
    private Icon fPaddedHeaderIcon;

    public GroupingTableColumn(String key, String name, boolean canHide) {
        this(key, name, canHide, null);
    }

    public GroupingTableColumn(String key, String name, boolean canHide, Converter<T, ?> converter) {
        this(key, name, canHide, converter, null);
    }

    public GroupingTableColumn(String key, String name, boolean canHide, Converter<T, ?> converter, GroupingTableEditor<T> editor) {
        // Defaults the type to String, with no header icon, comparator or grouping modes.
        this(key, name, canHide, String.class, null, converter, editor, null);
    }

    public GroupingTableColumn(String key, String name, boolean canHide, Class<?> type, Icon originalHeaderIcon, Converter<T, ?> converter, GroupingTableEditor<T> editor, Comparator<T> comparator, GroupingMode<T>... groupingModes) {

        fKey = key;
        fName = name;

        fType = type;
        fOriginalHeaderIcon = originalHeaderIcon;

        fCanHide = canHide;
        // Copied into a new Vector, so later writes to the caller's array do not reach it;
        // getGroupingModes hands out a further copy.
        fGroupingModes = new Vector<GroupingMode<T>>(Arrays.asList(groupingModes));

        // The default converter calls toString, so a null row object throws NullPointerException.
        fConverter = converter == null ? new Converter<T, String>() {
            @Override
            public String convert(T source) {
                return source.toString();
            }
        } : converter;

        fComparator = comparator == null ?
                new Comparator<T>() {
                    public int compare(T o1, T o2) {
                        // E.g. "alpha" sorts before "Beta", as case is ignored.
                        return getValue(o1).toString().compareToIgnoreCase(getValue(o2).toString());
                    }

                } : comparator;

        fEditor = editor;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public Object getValue(T object) {
        return fConverter.convert(object);
    }

    public boolean canHide() {
        return fCanHide;
    }

    public Class<?> getType() {
        return fType;
    }

    public GroupingTableEditor<T> getEditor() {
        return fEditor;
    }

    public Comparator<T> getComparator() {
        return fComparator;
    }

    public List<GroupingMode<T>> getGroupingModes() {
        return new Vector<GroupingMode<T>>(fGroupingModes);
    }

    /**
     * Returns the first mode with an equal key, or null when none matches.
     */
    public GroupingMode<T> getGroupingModeByKey(String key) {
        for (final GroupingMode<T> oneMode : fGroupingModes) {
            if (oneMode.getKey().equals(key)) {
                return oneMode;
            }
        }

        return null;
    }

    /**
     * Equality and hashing use the key only, so two columns with the same key but different names
     * are equal.
     */
    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupingTableColumn && fKey.equals(((GroupingTableColumn) obj).getKey());
    }

    public TableCellRenderer getCellRenderer(boolean renderGroups) {
        // One flag drives both pairing and vertical attributes.
        return getCellRenderer(renderGroups, renderGroups);
    }

    public TableCellRenderer getCellRenderer(boolean pairing, boolean showVerticalAttributes) {
        // A new renderer per call, since the renderer keeps per-cell state in its fields.
        return new GroupingTableCellRenderer<T>(this, pairing, showVerticalAttributes);
    }

    /**
     * Returns null when no header icon was given. The header's table must be a TreeTable for the
     * indent lookup; a label result shows the padded icon with empty text.
     */
    public TableCellRenderer getSpecialHeaderRenderer(final TableCellRenderer baseRenderer) {
        if (fOriginalHeaderIcon != null) {
            return new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    if (fPaddedHeaderIcon == null) {
                        fPaddedHeaderIcon = addPaddingOnLeft(fOriginalHeaderIcon, ((TreeTable) table).getIndent());
                    }

                    final Component cell = baseRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (cell instanceof JLabel) {
                        ((JLabel) cell).setIcon(fPaddedHeaderIcon);
                        ((JLabel) cell).setText("");
                    }

                    return cell;
                }
            };
        }

        return null;
    }

    /**
     * A 16 by 16 icon with padding 20 gives a 36 by 16 image with the icon drawn at x 20 and the
     * left strip left transparent.
     */
    private static Icon addPaddingOnLeft(Icon icon, int padding) {
        final BufferedImage image = new BufferedImage(icon.getIconWidth() + padding, icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.getGraphics(), padding, 0);

        return new ImageIcon(image);
    }
}
