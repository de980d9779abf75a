/*
 * Renders one cell of a grouping table, either as this label itself or, when pairing is on or the
 * row has loaded vertical attributes to show, through an inner panel that paints a gradient group
 * header or the main value with stacked attribute lines beneath it. getTableCellRendererComponent
 * stores the table, row, column, selection, indentation and display effects in fields that the
 * panel's paint method reads later, so it must run on this instance before each paint. Painting
 * records the main text rectangle and the area covered by all painted lines, which the right-click
 * and tooltip queries then test against. Off the event dispatch thread only an accessibility label
 * is returned.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableCellRenderer;

final class GroupingTableCellRenderer<T> extends DefaultTableCellRenderer implements NonRectangularCellRenderer {

    private final GroupingTableColumn<T> fColumn;
    private final boolean fPairing;
    private final boolean fShowVerticalAttributes;

    private final MJPanel fPanel;
    private final MJLabel fAttributeLabel;
    private final MJLabel fJawsLabel = new MJLabel();

    /**
     * Width the panel reports as preferred; setCellRect resets it to the cell width and painting
     * grows it to the widest painted line plus its x offset.
     */
    private int fMaximumPreferredWidth;
    private GroupingTable<T> fTable;
    /**
     * Non-null only for column 0 of a row whose value is null; the panel then paints a header
     * instead of data. Cleared on every render call.
     */
    private Group<T> fGroupToPaintHeader;
    /**
     * Filled by the render call only while null, so once set it keeps its value until setCellRect
     * is called again.
     */
    private Rectangle fCell;
    private boolean fHasFocus;
    private boolean fIsSelected;
    private int fColumnIndex;
    private int fRowIndex;
    private GroupingTableRow<T> fRowObject;
    private boolean fAnyVerticalAttributes;
    private DisplayEffects fDisplayEffects;

    /**
     * Panel-coordinate bounds of the last painted main text; null until the first paint.
     */
    private Rectangle fMainDataRect;
    /**
     * Union of the main text rectangle and every painted attribute line; null until the first
     * paint.
     */
    private Area fDataArea;
    private int fIndentation;
    /**
     * True only during getUnfocusedRenderer.
     */
    private boolean fForceNoFocus;

    GroupingTableCellRenderer(GroupingTableColumn<T> column, boolean pairing, boolean showVerticalAttributes) {
        fShowVerticalAttributes = showVerticalAttributes;
        fColumn = column;
        fPairing = pairing;
        // The panel's preferred size reads fCell and fTable, so both must be set before its size
        // is asked for; the render call sets them first.
        fPanel = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(fMaximumPreferredWidth, (fShowVerticalAttributes ? (int) fCell.getHeight() : fTable.getLineHeight()));
            }

            @Override
            public void paint(Graphics g) {
                if (fGroupToPaintHeader != null) {
                    paintGroupHeader(this, g);
                } else {
                    paintDataAndVerticalAttributes(fTable, fRowObject, fCell, g);
                }

                // Focus is drawn only when the table owns focus, this row is the lead selection
                // and this row is not being edited.
                boolean needsFocus = fTable.isFocusOwner() && fTable.getSelectionModel().getLeadSelectionIndex() == fRowIndex && (!fTable.isEditing() || fTable.getEditingRow() != fRowIndex);
                // With expansion providers present, column 0 never gets the focus border.
                if (needsFocus && (fTable.getConfiguration().getExpansionProviders().isEmpty() || fColumnIndex > 0)) {
                    paintFocus(this, g, fColumnIndex >= fTable.getColumnCount() - 1);
                }
            }
        };
        fAttributeLabel = new MJLabel();
        fAttributeLabel.setOpaque(true);
    }

    /**
     * We need a renderer that will render as NOT focused regardless of the argument
     * to its getTableCellRendererComponent() method.
     */
    public Component getUnfocusedRenderer(JTable table, Object value, boolean isSelected, int row, int col) {
        // The flag is cleared straight after the call so later calls use their own hasFocus
        // argument.
        fForceNoFocus = true;
        Component renderer = getTableCellRendererComponent(table, value, isSelected, false, row, col);
        fForceNoFocus = false;
        return renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object o, boolean isSelected, boolean hasFocus, int row, int col) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event dispatch thread, only a label carrying the accessible text is returned.
            final GroupingTable<T> table = (GroupingTable<T>) jTable;
            fJawsLabel.setText(getAccessibleText(table, row));
            fJawsLabel.getAccessibleContext().setAccessibleName(fJawsLabel.getText());
            return fJawsLabel;
        }

        // Cleared before displayActualCellData, which sets it again for group header cells.
        fGroupToPaintHeader = null;
        fHasFocus = hasFocus;
        if (fForceNoFocus) {
            fHasFocus = false;
        }
        // The base renderer sets value text and the selection or table colors; the foreground it
        // chose is replaced just below.
        super.getTableCellRendererComponent(jTable, o, isSelected, fHasFocus, row, col);
        fIsSelected = isSelected;

        fColumnIndex = col;
        fRowIndex = row;
        fTable = (GroupingTable<T>) jTable;
        fAnyVerticalAttributes = fTable.getConfiguration().getVisibleVerticalAttributeCount() > 0;
        fRowObject = fTable.getRowAt(row);
        // For example, level 1 with an indent of 16 gives (1 + 1) * 16 = 32 pixels. Only the tree
        // column is indented.
        fIndentation = col == 0 ? (fRowObject.getLevel() + 1) * fTable.getIndent() : 0;

        T value = fTable.get(row);
        // A null result leaves the table's own foreground in use.
        fDisplayEffects = fTable.getAffordanceManager().getEffects(fRowObject);
        if (isSelected) {
            setForeground(jTable.getSelectionForeground());
        } else {
            setForeground(fDisplayEffects == null ? jTable.getForeground() : fDisplayEffects.getColorStyle().getForegroundColor(jTable));
        }
        // Sets icon, text and font, and may set the header group to paint.
        displayActualCellData(fTable, value, o, row, col);

        if (fCell == null) {
            setCellRect(fTable, fRowObject, col, jTable.getCellRect(row, col, false));
        }

        setFont(fTable.getFont());
        fPanel.getAccessibleContext().setAccessibleName(getAccessibleText(fTable, row));
        // The panel takes the background the base renderer chose, so selection shows through it.
        fPanel.setBackground(getBackground());

        // The panel is used only when pairing is on, or when vertical attributes are shown, any
        // are visible, and this row has loaded some; its size must be set since it paints at that
        // size.
        if (fPairing || (fShowVerticalAttributes && fAnyVerticalAttributes && fRowObject.getLoadedVerticalAttributeCount() > 0)) {
            setSize(fPanel.getPreferredSize());
            return fPanel;
        } else {
            return this;
        }
    }

    void setCellRect(Rectangle rectangle) {
        fCell = rectangle;
    }

    /**
     * In column 0 with expansion providers the cell is shifted right past the tree indent and
     * narrowed by indent plus 1, e.g. x 0, width 200, indent 16, level 0 gives x 16, width 183. A
     * null rectangle leaves the preferred width unchanged.
     */
    void setCellRect(GroupingTable<T> table, GroupingTableRow<T> row, int column, Rectangle rectangle) {
        fCell = rectangle;
        if (fCell != null) {
            if (column == 0 && !table.getConfiguration().getExpansionProviders().isEmpty()) {
                final int indent = table.getIndent() * (row.getLevel() + 1);
                fCell = new Rectangle((int) (fCell.getX() + indent), (int) fCell.getY(),
                        (int) (fCell.getWidth() - (indent + 1d)), (int) fCell.getHeight());
            }

            fMaximumPreferredWidth = (int) fCell.getWidth();
        }
    }

    /**
     * Foreground colors that come from the UIManager are copied into plain colors.
     */
    @Override
    public void setForeground(Color fg) {
        // The copy drops any alpha, since the three-argument Color is opaque.
        if (fg instanceof ColorUIResource) {
            super.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue()));
        } else {
            super.setForeground(fg);
        }
    }

    private void paintFocus(JComponent component, Graphics g, boolean lastColumn) {
        // No border is painted when the look and feel supplies none.
        final Border border = UIDefaultsLookup.getBorder("Table.focusCellHighlightBorder");
        if (border != null) {
            final Insets insets = border.getBorderInsets(component);

            // The border starts left of the component, so its left edge is not painted over the cell.
            if (lastColumn) {
                // In the last column the border spans the panel width; otherwise it uses this
                // label's width plus both insets, so its right edge runs past the cell.
                border.paintBorder(component, g, -insets.left, 0, component.getWidth() + insets.left, component.getHeight());
            } else {
                border.paintBorder(component, g, -insets.left, 0, getWidth() + insets.left + insets.right, component.getHeight());
            }
        }
    }

    /**
     * Fills the whole component with the header gradient, then draws the group icon and bold name;
     * the original paint and font are restored so later painting is unaffected.
     */
    private void paintGroupHeader(Component component, Graphics g) {
        final Rectangle paintBounds = new Rectangle(0, 0, component.getWidth(), component.getHeight());
        final Graphics2D g2d = (Graphics2D) g;
        final Font originalFont = g2d.getFont();
        final Paint originalPaint = g2d.getPaint();
        g2d.setPaint(GroupingTableUtils.getGroupHeaderGradient(paintBounds));
        g2d.fill(paintBounds);
        g2d.setPaint(originalPaint);

        g2d.setFont(originalFont.deriveFont(Font.BOLD));

        final Icon icon = fGroupToPaintHeader.getIcon();
        if (icon != null) {
            // The icon sits 2 pixels in, centred on this label's height; with a 16-pixel icon the
            // text then starts at 16 + 6 + 1 = 23.
            icon.paintIcon(component, g2d, 2, getHeight() / 2 - icon.getIconHeight() / 2);
            paintBounds.setBounds((int) (paintBounds.getX() + icon.getIconWidth() + 6), (int) paintBounds.getY(), (int) paintBounds.getWidth(), (int) paintBounds.getHeight());
        }

        g2d.setColor(UIManager.getColor("Label.foreground"));
        // The baseline is half the height plus half the ascent, minus 1, which roughly centres the
        // text vertically.
        g2d.drawString(fGroupToPaintHeader.getName(), (float) (paintBounds.getX() + 1), (float) ((paintBounds.getHeight() / 2) + g2d.getFontMetrics().getAscent() / 2 - 1));
        g2d.setFont(originalFont);
    }

    private <T> void paintDataAndVerticalAttributes(GroupingTable<T> table, GroupingTableRow<T> row, Rectangle cell, Graphics g) {
        fAttributeLabel.setFont(getFont());
        fAttributeLabel.setBackground(getBackground());

        // Columns after the first leave their right-most pixel column unpainted.
        int xAdjust = 0;
        if (fColumnIndex != 0) {
            xAdjust = 1;
        }

        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth() - xAdjust, getHeight());

        if (getIcon() != null) {
            final int x = 3;
            // Centred on the first line only and clamped at 0 when the icon is taller than the
            // line.
            final int y = Math.max(0, (fTable.getLineHeight() / 2) - (getIcon().getIconHeight() / 2));
            getIcon().paintIcon(this, g, x, y);
        }

        int x = 0;
        // Tree indentation applies only when the table has expansion providers.
        if (!table.getConfiguration().getExpansionProviders().isEmpty()) {
            x += (table.getIndent() * (row.getLevel() + 1));
        }

        int offsetX = 0;
        if (table.getConfiguration().getVisibleColumns().get(0).getType() == Icon.class) {
            // Leave room for the icon column.
            offsetX = 23;
            x += offsetX;
        }

        final Map<VerticalAttribute, String> attributes = (Map) row.getLoadedVerticalAttributes();
        // Centres the block of main line plus attribute lines; with cell height 60, line height 16
        // and 2 attributes, 30 - 16 * 3 / 2 = 6, then 7 after the increment below.
        int y = (int) ((cell.getHeight() / 2D) - (table.getLineHeight() * (1 + attributes.size()) / 2));
        if (!attributes.isEmpty()) {
            y++;
        }

        // Paint the main value.
        final Graphics mainTextGraphics = g.create();

        fAttributeLabel.setForeground(getForeground());
        fAttributeLabel.setText(getText(), false);

        // Only column 0 shifts the text from the table-relative cell position to the indented x;
        // other columns paint at 0.
        final int xTranslate = (int) (fColumnIndex == 0 ? -cell.getX() + x : 0);
        mainTextGraphics.translate(xTranslate, y);
        fAttributeLabel.setSize(new Dimension((int) cell.getWidth() - xTranslate - xAdjust, attributes.isEmpty() ? getHeight() : table.getLineHeight()));
        fMaximumPreferredWidth = (int) Math.max(fMaximumPreferredWidth, fAttributeLabel.getPreferredSize().getWidth() + x);
        fAttributeLabel.paint(mainTextGraphics);

        // Recorded in panel coordinates starting after the indentation; offsetX adds the icon
        // column room to its width.
        fMainDataRect = new Rectangle(fIndentation + 3, y, (int) fAttributeLabel.getPreferredSize().getWidth() + offsetX, fAttributeLabel.getHeight());
        fDataArea = new Area();
        fDataArea.add(new Area(new Rectangle(fMainDataRect)));

        mainTextGraphics.dispose();
        fAttributeLabel.setSize(new Dimension(table.getWidth() - x - xAdjust, attributes.isEmpty() ? getHeight() : table.getLineHeight()));

        // Attribute lines are drawn only if the configuration has visible vertical attributes,
        // even when the row has loaded some.
        if (fAnyVerticalAttributes) {
            Color colorOverride = null;
            // Selected rows draw every attribute line in the selection foreground; otherwise each
            // uses its attribute's own color and font.
            if (fIsSelected) {
                colorOverride = getForeground();
            }

            int index = 0;
            for (Map.Entry<VerticalAttribute, String> attributeEntry : attributes.entrySet()) {
                final VerticalAttribute attribute = attributeEntry.getKey();
                // Attribute number index sits index + 1 lines below the main line.
                final int attributeY = y + table.getLineHeight() * (index + 1);

                final Graphics verticalAttributeGraphics = g.create();
                verticalAttributeGraphics.translate((int) (-cell.getX() + x), attributeY);
                if (colorOverride != null) {
                    fAttributeLabel.setForeground(colorOverride);
                } else {
                    fAttributeLabel.setForeground(attribute.getForegroundColor());
                }

                if (attribute.getFont() != null) {
                    fAttributeLabel.setFont(attribute.getFont());
                } else {
                    fAttributeLabel.setFont(getFont());
                }

                fAttributeLabel.setText(attributeEntry.getValue(), false);
                fMaximumPreferredWidth = (int) Math.max(fMaximumPreferredWidth, fAttributeLabel.getPreferredSize().getWidth() + x);
                fAttributeLabel.setSize(new Dimension(table.getWidth() - x, table.getLineHeight()));
                fAttributeLabel.paint(verticalAttributeGraphics);

                // Each painted line extends the right-click area.
                fDataArea.add(new Area(new Rectangle(fIndentation + 3, attributeY, (int) fAttributeLabel.getPreferredSize().getWidth() + offsetX, fAttributeLabel.getHeight())));

                index++;
                verticalAttributeGraphics.dispose();
            }
        }
    }

    /**
     * Builds ", name value" for every model column with a non-null value that is not an icon, e.g.
     * ", Name a.m, Size 3"; the result is empty when no column qualifies and otherwise starts with
     * a comma.
     */
    private static <T> String getAccessibleText(GroupingTable<T> table, int rowIndex) {
        String text = "";
        for (int columnIndex = 0; columnIndex < table.getGroupingModel().getColumnCount(); columnIndex++) {
            final Object value = table.getGroupingModel().getValueAt(rowIndex, columnIndex);
            final String name = table.getGroupingModel().getColumnName(columnIndex);
            if (value != null && !(value instanceof Icon)) {
                text = text + ", " + name + " " + value;
            }
        }

        return text;
    }

    private void displayActualCellData(GroupingTable<T> table, T rowValue, Object value, int row, int column) {
        // Cleared first so an icon from a previously rendered row never carries over.
        setIcon(null);

        if (rowValue != null) {
            if (Icon.class.isAssignableFrom(fColumn.getType()) && value instanceof Icon) {
                // An expanded row shows its expansion context's open icon in place of the model
                // icon, when one is given.
                if (fRowObject != null && fRowObject.isExpanded()) {
                    final ExpansionContext context = fRowObject.getExpansionContext();
                    if (context != null) {
                        final Icon openStateIcon = context.getOpenIcon(rowValue);
                        if (openStateIcon != null) {
                            value = openStateIcon;
                        }
                    }
                }
                setIcon(fDisplayEffects == null ? (Icon) value : fDisplayEffects.getColorStyle().getIcon(this, (Icon) value));

                final String pairedValue;
                // Text beside the icon is used only when pairing is on and the cell spans exactly
                // 2 columns; otherwise the icon shows with empty text.
                if (fPairing && table.getGroupingModel().getCellSpanAt(row, column).getColumnSpan() == 2) {
                    pairedValue = table.getGroupingModel().getPairedValue(row, column).toString();
                } else {
                    pairedValue = null;
                }

                if (pairedValue != null) {
                    setText(pairedValue);
                    setFont(table.getFont());
                } else {
                    setText("");
                    setFont(table.getFont());
                }
            } else {
                setFont(table.getFont());
            }

            setBorder(new EmptyBorder(6, 3, 6, 4));
        } else if (column == 0) {
            setFont(getFont().deriveFont(Font.BOLD));
            fGroupToPaintHeader = (Group<T>) table.getGroupingModel().getGroupRows().get(row);
        }
    }

    public Rectangle getRightClickSelectionBoundingRect() {
        // Before the first paint the rectangle is empty at the origin.
        if (fDataArea != null) {
            return fDataArea.getBounds();
        } else {
            return new Rectangle(0, 0, 0, 0);
        }
    }

    /**
     * The point is in the panel's coordinates and may hit the main value or any attribute line.
     */
    public boolean allowRightClickSelection(Point p) {
        return fDataArea != null && fDataArea.contains(p);
    }

    /**
     * Tooltips are allowed only over the main value, not over attribute lines.
     */
    public boolean allowToolTip(Point location) {
        return fMainDataRect != null && fMainDataRect.contains(location);
    }
}
