/*
 * Wraps a JTable in a scroll pane that adds a one-column table of 1-based row numbers as its row
 * header, kept in step with the main table's row count, row height, selection and vertical scroll
 * position. The constructor installs listeners that feed model, property and selection changes
 * from the main table into the header model and renderer. Mouse listeners on the header and its
 * top-left corner turn clicks into row or whole-table selection and optional popups, and scroll
 * bar presses pause auto-growth while a SpreadsheetTable view is shown. cleanup() removes the
 * listeners the constructor added and swaps in an empty panel, and the other methods rely on
 * fields it nulls.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SpreadsheetScrollPane extends MJScrollPane implements ICellQueryInformant {
    private HeaderTableModel fRowHeaderModel;
    private HeaderRenderer fRowHeaderRenderer;
    private MJTable fRowHeaderTable;
    private HeaderRenderer fTopLeftRenderer;
    private MJPopupMenu fPopupMenu;
    /**
     * Starts at -1 so the first width computed is always applied; afterwards the header is only
     * ever widened, never narrowed.
     */
    private int fPreviousRequiredWidth = -1;

    private PropertyChangeListener fRowHeightListener;
    private ListSelectionListener fSelListener;
    private FocusListener fFocusReassigner;
    private MouseListener fAutoGrowthMouseListener;

    private MouseListener fRowHeaderMEL;
    private MouseListener fTopLeftMEL;
    private TableModelListener fMRL;

    private final ChangeListener fVerticalScrollChangeListener;

    /**
     * Extra pixels added to a measured label width so the text does not touch the cell edges: 4 on
     * Windows, 6 elsewhere.
     */
    private static final int HEADER_WIDTH_ADJUSTMENT = PlatformInfo.isWindows() ? 4 : 6;

    public SpreadsheetScrollPane(JTable mainTable) {
        super(mainTable);
        // The check runs only after super has already received the table, so a null argument
        // reaches the superclass before this exception is thrown.
        if (mainTable == null) {
            throw new IllegalArgumentException("SpreadsheetScrollPane constructor must be passed a non-null argument.");
        }
        // Must exist before setRowHeaderView is called below, because that method attaches it to
        // the row header viewport.
        fVerticalScrollChangeListener = new VerticalScrollingChangeListener();

        fAutoGrowthMouseListener = new AutoGrowthMouseListener();
        getHorizontalScrollBar().addMouseListener(fAutoGrowthMouseListener);
        getVerticalScrollBar().addMouseListener(fAutoGrowthMouseListener);
        fMRL = new AutoGrowthResizeListener();
        mainTable.getModel().addTableModelListener(fMRL);

        // With auto-resize off, columns keep their own widths and the table can be wider than the
        // viewport, so horizontal scrolling applies.
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Seeds the header with the current row count; later changes arrive through updateRowCount
        // from the model listener.
        fRowHeaderModel = new HeaderTableModel(mainTable.getRowCount());
        fRowHeaderTable = new MJTable(fRowHeaderModel);
        fRowHeaderTable.setIntercellSpacing(new Dimension(0, 0));
        fRowHeaderTable.getTableHeader().setReorderingAllowed(false);
        fRowHeaderTable.getColumnModel().getColumn(0).setResizable(false);
        // The header of the single row-header column is rendered by this top-left renderer, and
        // that header is then placed in the upper-left corner, where TopLeftMouseEventL listens
        // for clicks.
        fTopLeftRenderer = new HeaderRenderer(2, 0, mainTable);
        fRowHeaderTable.getColumnModel().getColumn(0).setHeaderRenderer(fTopLeftRenderer);
        setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fRowHeaderTable.getTableHeader());
        setRowHeaderView(fRowHeaderTable);
        // Sizes the header for the widest number it must show, the row count itself; for example
        // 1234 rows means measuring the string "1234".
        resizeRowHeadersToRequiredWidth(mainTable.getModel().getRowCount());

        fRowHeightListener = new RowHeightListener();
        mainTable.addPropertyChangeListener(fRowHeightListener);
        // Now look to see if rows are selected.
        fSelListener = new RowSelectionL();
        mainTable.getSelectionModel().addListSelectionListener(fSelListener);
        fFocusReassigner = new FocusReassigner();
        fRowHeaderTable.addFocusListener(fFocusReassigner);
        // Without this interface the popup field stays null, so processPossiblePopup never shows
        // anything and always returns false.
        if (mainTable instanceof IRowHeaderPopupMenuSource) {
            fPopupMenu = ((IRowHeaderPopupMenuSource)mainTable).getRowHeaderPopupMenu();
        }

        fRowHeaderMEL = new RowHeaderMouseEventL();
        fRowHeaderTable.addMouseListener(fRowHeaderMEL);
        fTopLeftMEL = new TopLeftMouseEventL();
        fRowHeaderTable.getTableHeader().addMouseListener(fTopLeftMEL);
    }

    /**
     * Sync up the scrolling.
     *
     * @param rowHeaderView the view object
     */
    @Override
    public void setRowHeaderView(final Component rowHeaderView) {
        // Returning early when the same view is set again prevents the scroll listener being added
        // a second time to the same viewport.
        final JViewport rh = getRowHeader();
        if (rh != null) {
            if (rowHeaderView == rh.getView()) {
                return;
            }
            rh.removeChangeListener(fVerticalScrollChangeListener);
        }
        super.setRowHeaderView(rowHeaderView);
        final HeaderRenderer rowHeaderRenderer = fRowHeaderRenderer;
        // A fresh renderer bound to the main table is installed before the old one is cleaned up,
        // so the column never points at a cleaned-up renderer.
        fRowHeaderRenderer = new HeaderRenderer(1, 0, getViewportView());
        refreshRowHeaderRenderer();
        if (rowHeaderRenderer != null) {
            rowHeaderRenderer.cleanup();
        }
        // After super.setRowHeaderView a row header viewport exists, so the listener can be
        // attached without a null check.
        getRowHeader().addChangeListener(fVerticalScrollChangeListener);
    }

    /**
     * Disables temporarily and then enables auto-growth on the spreadsheet.
     *
     * @param disable false if auto-growth is being enabled again
     */
    private void setAutoGrowthTemporarilyDisabled(final boolean disable) {
        // Starts null so that, if the view is not a JTable and the cast in getViewportView fails,
        // nothing happens; only SpreadsheetTable views are told to pause auto-growth.
        JTable mainTable = null;
        try {
            mainTable = getViewportView();
        } catch (ClassCastException ignored) {
        }

        if (mainTable != null && mainTable instanceof SpreadsheetTable) {
            ((SpreadsheetTable)mainTable).setAutoGrowthTemporarilyDisabled(disable);
        }
    }

    private class RowHeightListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Copies the main table's row height to the header so each number stays aligned with
            // its row.
            if (e.getPropertyName().equals("rowHeight")) {
                fRowHeaderTable.setRowHeight((Integer)e.getNewValue());
            }
        }
    }

    /**
     * Casts the viewport's view to JTable; a view of another type throws ClassCastException and an
     * empty viewport yields null.
     */
    private JTable getViewportView() {
        final Component viewportView = getViewport().getView();
        assert viewportView instanceof JTable : viewport != null ? viewport : "null";

        return (JTable)viewportView;
    }

    private class RowSelectionL implements ListSelectionListener {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // Repaints the header rows in the event's range so their look can follow the main
            // table's row selection.
            fRowHeaderModel.fireTableRowsUpdated(e.getFirstIndex(), e.getLastIndex());
            refreshRowHeaderRenderer();
        }
    }

    private class FocusReassigner implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {
            // Hands focus straight back to the main table so keyboard input never stays on the row
            // header.
            getViewportView().requestFocusInWindow();
        }

        @Override
        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * Keeps the main table's vertical view position in sync with the row header's.
     */
    private class VerticalScrollingChangeListener implements ChangeListener {
        @Override
        public void stateChanged(final ChangeEvent e) {
            // The source is the row header viewport; only y is copied and the main table's
            // horizontal position is kept, and the inequality check skips redundant position
            // updates.
            final Point rhPoint = ((JViewport)e.getSource()).getViewPosition();
            final Point mainPoint = getViewport().getViewPosition();
            if (rhPoint.y != mainPoint.y) {
                mainPoint.y = rhPoint.y;
                getViewport().setViewPosition(mainPoint);
            }
        }
    }

    private void refreshRowHeaderRenderer() {
        fRowHeaderTable.getColumnModel().getColumn(0).setCellRenderer(fRowHeaderRenderer);
    }

    /**
     * Approximately how wide this pane should be, after the resize. The idea is that the
     * row header will rarely require less width than it presently has.
     *
     * @param rowHeaderWidestValue The maximum possible number of rows to be shown in the row header.
     */
    private void resizeRowHeadersToRequiredWidth(int rowHeaderWidestValue) {
        // Returns silently when there is no header table, as happens after cleanup.
        if (fRowHeaderTable != null) {
            final MJTable rowHeader = fRowHeaderTable;
            Font fnt = fRowHeaderTable.getFont();
            if (HeaderRenderer.USES_BOLD) {
                fnt = fnt.deriveFont(Font.BOLD);
            }
            final FontMetrics fm = rowHeader.getFontMetrics(fnt);
            // Takes the largest of a 15-pixel floor, the row-number width and the top-left label
            // width, each plus the adjustment; for example, if "1000" measures 28 pixels on
            // Windows it needs 32, and a 20-pixel label needs 24, giving 32.
            final int requiredWidth = Math.max(15, Math.max(fm.stringWidth(Integer.toString(rowHeaderWidestValue)) + HEADER_WIDTH_ADJUSTMENT, fm.stringWidth(HeaderRenderer.getTopLeftLabel()) + HEADER_WIDTH_ADJUSTMENT));
            if (requiredWidth > fPreviousRequiredWidth) {
                // The column margin is added so the whole number still fits after intercell
                // spacing; height 0 leaves the vertical size to the layout.
                rowHeader.setPreferredScrollableViewportSize(new Dimension(requiredWidth + rowHeader.getColumnModel().getColumnMargin(), 0));
                fPreviousRequiredWidth = requiredWidth;
            }
            refreshRowHeaderRenderer();
        }
    }

    /**
     * Packs a cell range into a Rectangle: x is the top row, y the left column, width the number
     * of rows and height the number of columns, not pixels.
     */
    private Rectangle getMainTableVisibleRegion() {
        final JTable table = getViewportView();
        final Rectangle viewRect = getViewport().getViewRect();

        final Point topLeft = new Point(viewRect.x, viewRect.y);
        final Point bottomRight = new Point(viewRect.x + viewRect.width - 1, viewRect.y + viewRect.height - 1);
        int topRow = table.rowAtPoint(topLeft);
        int bottomRow = table.rowAtPoint(bottomRight);
        int topCol = table.columnAtPoint(topLeft);
        int bottomCol = table.columnAtPoint(bottomRight);
        final int rows = table.getRowCount();
        final int cols = table.getColumnCount();

        // rowAtPoint and columnAtPoint return -1 when a corner lies past the table's cells, so the
        // range is clamped to the first or last index; with 100 rows and the view past the end,
        // bottomRow becomes 99, and -1 remains only when there are no rows or columns.
        if (topRow == -1) {
            topRow = rows > 0 ? 0 : -1;
        }
        if (bottomRow == -1) {
            bottomRow = rows > 0 ? rows - 1 : -1;
        }
        if (topCol == -1) {
            topCol = cols > 0 ? 0 : -1;
        }
        if (bottomCol == -1) {
            bottomCol = cols > 0 ? cols - 1 : -1;
        }

        return new Rectangle(topRow, topCol, bottomRow - topRow + 1, bottomCol - topCol + 1);
    }

    /** @see com.mathworks.widgets.spreadsheet.ICellQueryInformant#getForthcomingRequestRegion(int, int) */
    @Override
    public Rectangle getForthcomingRequestRegion(final int newRowCount, final int newColCount) {
        // The requested counts are ignored; the answer is always the region currently visible.
        return getMainTableVisibleRegion();
    }

    /**
     * Listen for changes to the underlying table data and resize the row headers
     * appropriately.
     */
    private class AutoGrowthResizeListener implements TableModelListener {

        @Override
        public void tableChanged(final TableModelEvent e) {
            int firstRow = e.getFirstRow();
            int col = e.getColumn();
            int type = e.getType();
            final JTable table = getViewportView();

            // HEADER_ROW marks a structure change, so the header recounts its rows; an event can
            // satisfy both branches, and the second updateRowCount then finds no difference and
            // fires nothing.
            if (firstRow == TableModelEvent.HEADER_ROW) {
                fRowHeaderModel.updateRowCount();
                resizeRowHeadersToRequiredWidth(table.getModel().getRowCount());
            }

            if (col == TableModelEvent.ALL_COLUMNS) {
                if (type == TableModelEvent.INSERT || type == TableModelEvent.DELETE) {
                    fRowHeaderModel.updateRowCount();
                    resizeRowHeadersToRequiredWidth(table.getModel().getRowCount());
                }
                if (firstRow == 0 && type == TableModelEvent.INSERT) {
                    // The header column is named "" by HeaderTableModel, so this lookup finds it
                    // and reinstalls the row renderer after rows are inserted from the top.
                    fRowHeaderTable.getColumn("").setCellRenderer(fRowHeaderRenderer);
                }
            }
        }
    }

    /**
     * Stores only a count; each cell value is computed as row index plus one, so row 0 shows 1.
     */
    private class HeaderTableModel extends AbstractTableModel {
        private int iRowCount;

        HeaderTableModel(int rowCount) {
            iRowCount = rowCount;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getRowCount() {
            return iRowCount;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            return rowIndex + 1;
        }

        @Override
        public String getColumnName(int column) {
            return "";
        }

        /**
         * Fires only the difference: going from 10 to 15 rows fires inserted 10..14, going from 15
         * to 12 fires deleted 12..14, and an equal count fires nothing.
         */
        public void updateRowCount() {
            int oldRow = iRowCount;
            int newRow = getViewportView().getModel().getRowCount();

            if (newRow > oldRow) {
                fireTableRowsInserted(oldRow, newRow - 1);
            }
            if (newRow < oldRow) {
                fireTableRowsDeleted(newRow, oldRow - 1);
            }

            iRowCount = newRow;
        }
    }

    /**
     * Auto-growth stays paused between a press and a release on either scroll bar.
     */
    private class AutoGrowthMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(final MouseEvent e) {
            setAutoGrowthTemporarilyDisabled(true);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            setAutoGrowthTemporarilyDisabled(false);
        }
    }

    private class RowHeaderMouseEventL extends MouseAdapter {

        @Override
        public void mousePressed(final MouseEvent e) {
            // If something popped up, we don't want to process this event
            if (processPossiblePopup(e)) {
                return;
            }
            /* Section for selecting the entire rows based on header selection */
            SpreadsheetTable mainTable = null;
            final JTable table = getViewportView();

            if (table instanceof SpreadsheetTable) {
                mainTable = (SpreadsheetTable)table;
            }

            // When row selection is off, a header click still selects only if the table is a
            // SpreadsheetTable in selection-by-header mode.
            if (table.getRowSelectionAllowed() == false) {
                boolean isCellSelectionModeByHeader = false;
                if (mainTable != null) {
                    isCellSelectionModeByHeader = mainTable.isSelectionModeByHeader();
                }

                if (!isCellSelectionModeByHeader) {
                    return;
                }
            }

            final Point point = e.getPoint();
            // The header shares the main table's row height, so this index is also the main
            // table's row.
            final int row = fRowHeaderTable.rowAtPoint(point);

            if (row == -1) {
                return;
            }

            final int numCols = table.getColumnCount();
            // Selecting every column makes the chosen rows fully selected; in header mode the
            // table is first switched to row selection.
            if (numCols != 0) {
                if (mainTable != null && mainTable.isSelectionModeByHeader()) {
                    table.setColumnSelectionAllowed(false);
                    table.setRowSelectionAllowed(true);
                }
                table.setColumnSelectionInterval(0, numCols - 1);
            }

            final ListSelectionModel sm = table.getSelectionModel();
            boolean selectionChanged = false;
            // Shift extends from the anchor: the previous anchor..lead span is undone, then
            // anchor..row is applied in the anchor's state. With anchor 2 selected, lead 5,
            // clicking row 3 removes 2..5 and adds 2..3, leaving rows 2 and 3.
            if (e.isShiftDown()) {
                int anchor = sm.getAnchorSelectionIndex();
                final int lead = sm.getLeadSelectionIndex();
                if (anchor != -1) {
                    final boolean isAdjusting = sm.getValueIsAdjusting();
                    // Marks the changes as one adjusting sequence and then restores the earlier
                    // flag, so listeners can treat the two interval changes as a single update.
                    sm.setValueIsAdjusting(true);
                    final boolean anchorSelected = sm.isSelectedIndex(anchor);

                    if (lead != -1) {
                        if (anchorSelected) {
                            sm.removeSelectionInterval(anchor, lead);
                        } else {
                            sm.addSelectionInterval(anchor, lead);
                        }
                    }

                    if (anchorSelected) {
                        sm.addSelectionInterval(anchor, row);
                    } else {
                        sm.removeSelectionInterval(anchor, row);
                    }
                    selectionChanged = true;
                    sm.setValueIsAdjusting(isAdjusting);
                } else {
                    selectionChanged = true;
                    sm.setSelectionInterval(row, row);
                }
            } else if (e.isControlDown()) {
                // Ctrl toggles just the clicked row and leaves the rest of the selection alone.
                if (sm.isSelectedIndex(row)) {
                    sm.removeSelectionInterval(row, row);
                } else {
                    sm.addSelectionInterval(row, row);
                }
                selectionChanged = true;
            } else if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                // A right-click on a row already selected keeps the existing selection, so a popup
                // acts on every selected row.
                if (!sm.isSelectedIndex(row)) {
                    sm.setSelectionInterval(row, row);
                    selectionChanged = true;
                }
            } else {
                sm.setSelectionInterval(row, row);
                selectionChanged = true;
            }

            // selectEntireRows runs only when the selection actually changed and the table is a
            // SpreadsheetTable.
            if (selectionChanged && mainTable != null) {
                mainTable.selectEntireRows();
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Whether a press or a release is the popup trigger depends on the platform, so both
            // events are checked.
            processPossiblePopup(e);
        }
    }

    private class TopLeftMouseEventL extends MouseAdapter {

        @Override
        public void mousePressed(final MouseEvent e) {
            // Clicking the corner selects all cells and sets both row and column anchors to 0, so
            // a later shift-click extends from the first cell.
            final JTable table = getViewportView();
            table.selectAll();
            table.getSelectionModel().setAnchorSelectionIndex(0);
            table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(0);
            processPossiblePopup(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            processPossiblePopup(e);
        }
    }

    /**
     * Shows the popup at the event's coordinates within its source and consumes the event; a true
     * result tells the caller to skip its selection handling.
     */
    private boolean processPossiblePopup(MouseEvent e) {
        boolean popupAttempted = false;

        if (fPopupMenu != null && e.isPopupTrigger()) {
            Object oSource = e.getSource();
            if (oSource instanceof Component) {
                fPopupMenu.show((Component)oSource, e.getX(), e.getY());
                e.consume();
                popupAttempted = true;
            }
        }

        return popupAttempted;
    }

    /**
     * Detaches everything the constructor installed and puts default renderers back on the header
     * column before dropping references.
     */
    public void cleanup() {
        getRowHeader().removeChangeListener(fVerticalScrollChangeListener);
        fRowHeaderTable.removeFocusListener(fFocusReassigner);
        fFocusReassigner = null;
        fRowHeaderTable.removeMouseListener(fRowHeaderMEL);
        fRowHeaderMEL = null;
        fRowHeaderTable.getTableHeader().removeMouseListener(fTopLeftMEL);
        fTopLeftMEL = null;

        DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
        fRowHeaderTable.getColumn("").setCellRenderer(defaultRenderer);
        fRowHeaderTable.getColumn("").setHeaderRenderer(defaultRenderer);
        fRowHeaderTable = null;
        fRowHeaderModel = null;

        fTopLeftRenderer.cleanup();
        fTopLeftRenderer = null;

        // An empty panel replaces the row header table's header in the upper-left corner.
        JPanel dummyPanel = new JPanel();
        setCorner(JScrollPane.UPPER_LEFT_CORNER, dummyPanel);

        // getViewportView is still the main table at this point, which is why swapping the
        // viewport view is left to the final step.
        getViewportView().removePropertyChangeListener(fRowHeightListener);
        fRowHeightListener = null;

        getViewportView().getSelectionModel().removeListSelectionListener(fSelListener);
        fSelListener = null;

        fRowHeaderRenderer.cleanup();
        fRowHeaderRenderer = null;

        getHorizontalScrollBar().removeMouseListener(fAutoGrowthMouseListener);
        getVerticalScrollBar().removeMouseListener(fAutoGrowthMouseListener);
        fAutoGrowthMouseListener = null;

        getViewportView().getModel().removeTableModelListener(fMRL);
        fMRL = null;

        fPopupMenu = null;

        // Must come last, because the earlier steps call getViewportView, which casts the view to
        // JTable.
        setViewportView(dummyPanel);
    }
}
