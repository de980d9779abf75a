/*
 * Turns each cell value into display text with a Formatter, then colors, aligns and borders the
 * label that DefaultTableCellRenderer returns. Colors come from a SpreadsheetColor that is created
 * on the first render call and registers color interests. cleanup unregisters those interests and
 * drops the object, so the next render creates a new one. When the table itself implements
 * ColorArrayTableModel, a per-cell color can replace the background, and the foreground is then
 * adjusted for contrast.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A default <code>SpreadsheetTable</code> cell renderer. It ensures that the
 * way in which the value of cells in the table display is triggered by a
 * {@link com.mathworks.widgets.spreadsheet.format.Formatter} format style that
 * is appropriate to the type of value a cell holds.
 * Like <code>DefaultTableCellRenderer</code>, instances of this class are used
 * by the JTable to render the cells.
 *
 * @see DefaultTableCellRenderer
 */
public class SpreadsheetCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Taken once from the FormatIdentifier at construction; every rendered value passes through
     * it.
     */
    private Formatter fFormat;
    private SpreadsheetColor fSpreadsheetColor = null;

    public SpreadsheetCellRenderer() {
        this(FormatIdentifier.getDefaultInstance());
    }

    public SpreadsheetCellRenderer(FormatIdentifier fi) {
        super();
        // No default is substituted here, so fi must be non-null or this line throws.
        fFormat = fi.getFormatter();
    }

    /**
     * Creates the colors only once, so later calls with a different table keep the colors built
     * for the first table.
     */
    private void initSpreadsheetColor(JTable tableParam) {
        if (fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(tableParam);
            fSpreadsheetColor.registerColorInterests();
        }
    }

    /**
     * Nulling the field after unregistering lets a later render build and register a new instance.
     */
    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        fSpreadsheetColor = null;
    }

    public void cleanup() {
        cleanupSpreadsheetColor();
    }

    /**
     * Returns the component used to draw the cell.
     *
     * @param table  The <code>JTable</code>.
     * @param value  The value of the cell at
     *               <code>[row, column]</code>
     * @param isSelected true if cell is selected.
     * @param hasFocus true if cell has focus.
     * @param row  The row index.
     * @param column  The column index.
     * @return       The component which
     *               is used to display the cell in the table.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column)
    {
        // Must run before any fSpreadsheetColor getter below, which would otherwise dereference
        // null.
        initSpreadsheetColor(table);
        // Only the formatted text reaches the label; the alignment test further down still checks
        // the raw value.
        final Object o = fFormat.format(value);
        JComponent component = (JComponent)super.getTableCellRendererComponent(table, o, isSelected, hasFocus, row, column);
        // A cell is the anchor only when it is selected and both anchor indexes match it; with row
        // anchor 3 and column anchor 2, only cell (3,2) qualifies.
        boolean isCellSelectionAnchor = false;
        if (isSelected) {
            final boolean isRowSelectionAnchor = table.getSelectionModel().getAnchorSelectionIndex() == row;
            final boolean isColSelectionAnchor = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == column;
            isCellSelectionAnchor = isRowSelectionAnchor && isColSelectionAnchor;
        }

        setForeground(fSpreadsheetColor.getCellForeground(isSelected, isCellSelectionAnchor));
        setBackground(fSpreadsheetColor.getCellBackground(isSelected, isCellSelectionAnchor));

        // A per-cell color replaces the background. The foreground becomes white when both colors
        // are dark and black when both are light; a foreground that already contrasts is kept.
        if (table instanceof ColorArrayTableModel) {
            Color color = getColorAt((ColorArrayTableModel)table, row, column);
            if (color != null) {
                setBackground(color);
                boolean isDarkBackground = ColorUtils.isDark(color);
                boolean isDarkForeground = ColorUtils.isDark(getForeground());
                if (isDarkBackground) {
                    if (isDarkForeground) {
                        setForeground(Color.white);
                    }
                } else {
                    if (!isDarkForeground) {
                        setForeground(Color.black);
                    }
                }
            }
        }

        if ( (!(value instanceof Number)) && (!(value instanceof ComplexScalar)) ) {
            setHorizontalAlignment(LEFT);
        } else {
            setHorizontalAlignment(RIGHT);
        }

        // Only a SpreadsheetTable can report primary focus; any other table always gets the
        // secondary border color.
        final boolean primaryFocus = (table instanceof SpreadsheetTable) ? ((SpreadsheetTable)table).isPrimaryFocusOwner() : false;

        Color border = primaryFocus ? fSpreadsheetColor.getSelectionBorder() : fSpreadsheetColor.getSecondarySelectionBorder();
        component.setBorder(new SpreadsheetCellBorder(border,
                                                      fSpreadsheetColor.getCellUnselectedBackground(),
                                                      isBorderSideNeeded(table, row, column, SwingConstants.TOP, isSelected),
                                                      isBorderSideNeeded(table, row, column, SwingConstants.LEFT, isSelected),
                                                      isBorderSideNeeded(table, row, column, SwingConstants.BOTTOM, isSelected),
                                                      isBorderSideNeeded(table, row, column, SwingConstants.RIGHT, isSelected)));

        return component;
    }

    /**
     * Selected cells on the selection edge always get that side. On Macintosh, an unselected cell
     * next to the selection also gets the side it shares with it, so the outline is drawn on both
     * sides of the edge.
     */
    private static boolean isBorderSideNeeded(JTable table, int row, int column, int side, boolean isSelected) {
        return SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, side, isSelected) ||
               PlatformInfo.isMacintosh() &&
               SpreadsheetUtils.selectionEdgeExtAbutsCellEdge(table, row, column, side, isSelected);
    }

    /**
     * No colors gives null, and a single entry is returned as is, even if null. Several entries
     * are averaged over the non-null ones with integer division, so (255,0,0) and (0,0,255) give
     * (127,0,127). If all entries are null, null is returned.
     */
    private static Color getColorAt(ColorArrayTableModel iaModel, int row, int column) {
        final Color[] colors = iaModel.getColorsAt(row, column);
        if (colors.length == 0) {
            // Do nothing.
        } else if (colors.length == 1) {
            return colors[0];
        } else {
            int count = 0;
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            for (Color color : colors) {
                if (color != null) {
                    ++count;
                    rSum += color.getRed();
                    gSum += color.getGreen();
                    bSum += color.getBlue();
                }
            }
            if (count != 0) {
                return new Color(rSum / count, gSum / count, bSum / count);
            }
        }
        return null;
    }
}
