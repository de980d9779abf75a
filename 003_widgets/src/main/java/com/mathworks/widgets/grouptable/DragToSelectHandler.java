/*
 * Turns a mouse drag over a JTable into a rubber-band row selection. Callers invoke startDragging
 * on a press and drag with each new point. drop ends the drag; the table's mouseReleased and a
 * polling timer also call it. Each drag builds an immutable SelectionBox from the fixed start
 * point and the new end point. The SelectionPolicy chosen from the modifier keys at start then
 * updates the table's selection model by comparing the old and new boxes. Every state change is
 * broadcast through fChangeListeners, and while a box exists isSelecting is true and
 * paintSelection draws it.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * Handler for drag-to-select capable tables.
 */

public class DragToSelectHandler
{
    private final JTable fTable;
    private final MulticastChangeListener fChangeListeners;

    /**
     * Non-null exactly while a drag selection is in progress; drag, isSelecting and paintSelection
     * depend on this.
     */
    private SelectionBox fSelectionBox;
    /**
     * Polling timer, created by the first drag after a start and discarded by drop.
     */
    private Timer fDragDetector;
    /**
     * Starts as a non-clearing toggle policy and is replaced on each successful drag start.
     */
    private SelectionPolicy fPolicy;

    /**
     * Button mask recorded at drag start; the timer ends the drag once the current mask differs
     * from it.
     */
    private int fMouseButtonStateAtDragStart;
    /**
     * Set by the caller before startDragging and read only by allowDragStart.
     */
    private boolean fPressedOnAlreadySelectedRow;


    public DragToSelectHandler(JTable table)
    {
        fTable = table;
        fChangeListeners = new MulticastChangeListener();
        fPolicy = new ToggleSelectionPolicy(false);

        // Add mouse listeners--we need to know when a drag has completed
        fTable.addMouseListener(new MouseAdapter()
        {
            @Override
			public void mouseReleased(MouseEvent e)
            {
                // Any release on the table ends the selection box, even when no drag was started.
                drop();
            }
        });
    }
    
    public void setPressedOnAlreadySelectedRow(boolean pressed) {
        fPressedOnAlreadySelectedRow = pressed;
    }

    /**
     * Decides whether a press starts a box selection rather than acting on cell content. Presses
     * outside any row or column always allow it. Otherwise the renderer component is built as for
     * a focused, unselected cell, and the press is refused when it lies within the component's
     * preferred size, measured from the cell's top-left corner. Example: for a cell at x 100 with
     * preferred width 40 and y inside the preferred height, x 130 is refused and x 150 is allowed.
     */
    protected boolean allowDragStart(Point location)
    {   
        // Outside Mac OS, a press on an already selected row doesn't start a drag selection.
        if (!PlatformInfo.isMacintosh() && fPressedOnAlreadySelectedRow) {
            return false;
        }

        int row = fTable.rowAtPoint(location);
        int col = fTable.columnAtPoint(location);
        if (row == -1 || col == -1) {
            return true;
        }

        
        TableCellRenderer renderer;
        if (fTable instanceof GroupingTable) {
            renderer = ((GroupingTable)fTable).setupRenderer(row, col);
        } else {
            renderer = fTable.getCellRenderer(row, col);
        }
        
        Component comp = renderer.getTableCellRendererComponent(fTable, fTable.getValueAt(row, col), false, true, row, col);
        Rectangle r = fTable.getCellRect(row, col, true);
        
        if (renderer instanceof NonRectangularCellRenderer) {
            // Converts location to cell-relative coordinates in place, which is why startDragging
            // passes a copy.
            location.setLocation((int)(location.getX() - r.getX()), (int)(location.getY() - r.getY()));
            return !((NonRectangularCellRenderer) renderer).allowRightClickSelection(location);
        }
        
        else {
            Dimension size = comp.getPreferredSize();

            return !(( location.getX() - r.getX() <= size.getWidth() )
                     && ( location.getY() - r.getY() <= size.getHeight() ));
        }
    }

    /**
     * Returns false and changes nothing when allowDragStart refuses. Otherwise it records the
     * button mask, starts a zero-size box at the press and chooses the policy. A clean-slate
     * policy reduces the selection to the pressed row. With shift outside Mac OS, an unselected
     * pressed row is toggled on.
     */
    public boolean startDragging(final Point mousePressedLocation, boolean isShiftDown, boolean isControlDown)
    {
        if (allowDragStart(new Point(mousePressedLocation))) {
            fMouseButtonStateAtDragStart = captureMouseButtonState();
            fSelectionBox = new SelectionBox(mousePressedLocation);
            fPolicy = determineSelectionPolicy(isShiftDown, isControlDown);

            final int pressedRow = fTable.rowAtPoint(mousePressedLocation);

            if (fPolicy.isCleanSlateRequired()) {
                fTable.clearSelection();

                if (pressedRow != -1) {
                    fTable.getSelectionModel().addSelectionInterval(pressedRow, pressedRow);
                }
            } else if (isShiftDown && !PlatformInfo.isMacintosh() && pressedRow != -1 && !fTable.getSelectionModel().isSelectedIndex(pressedRow)) {
                toggleRow(pressedRow);
            }

            fChangeListeners.stateChanged(new ChangeEvent(this));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignored when no drag is active. The policy receives both boxes so it can change only the
     * rows whose membership changed. The timer then keeps extending the box toward the pointer
     * between drag events.
     */
    public void drag(Point dragLocation)
    {
        if (fSelectionBox != null) {
            SelectionBox newSelectionBox = new SelectionBox(fSelectionBox, dragLocation);
            fPolicy.notifyChange(fSelectionBox, newSelectionBox);
            fSelectionBox = newSelectionBox;
            fTable.revalidate();
            fTable.repaint();
            fChangeListeners.stateChanged(new ChangeEvent(this));

            startDragDetectorIfNecessary();
        }
    }

    /**
     * Clears the box, repaints to erase it, notifies listeners and stops the timer. The selection
     * made during the drag is kept.
     */
    public void drop()
    {
        fSelectionBox = null;
        fTable.revalidate();
        fTable.repaint();
        fChangeListeners.stateChanged(new ChangeEvent(this));
        stopDragDetector();
    }

    public void addChangeListener(ChangeListener listener)
    {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        fChangeListeners.removeChangeListener(listener);
    }

    public boolean isSelecting()
    {
        return fSelectionBox != null;
    }

    /**
     * Nothing is drawn on Mac OS. The box uses the look and feel's focus-cell border; for example,
     * corners (10,20) and (60,80) paint a 49 by 59 border.
     */
    public void paintSelection(Graphics g)
    {
        if (fSelectionBox != null && !PlatformInfo.isMacintosh()) {
            Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder"); // Just steal the focus border
            Point topLeft = fSelectionBox.getUpperLeftPoint();
            Point bottomRight = fSelectionBox.getLowerRightPoint(); // Paint a little higher than the bottom, or it's not visible
            focusBorder.paintBorder(fTable, g, (int)topLeft.getX(), (int)topLeft.getY(), (int)(bottomRight.getX() - topLeft.getX() - 1), (int)(bottomRight.getY() - topLeft.getY() - 1));
        }
    }

    /**
     * This timer is used to ensure that a drag event doesn't drag on forever after the user releases the mouse button.
     * A repeating timer checks whether the mouse button state has changed since the drag started and, if not,
     * keeps dragging to the current pointer location.
     */
    private void startDragDetectorIfNecessary()
    {
        if (fDragDetector == null) {
            // Fires every 10 ms for as long as the drag lasts; when no pointer info is available,
            // that tick does nothing.
            fDragDetector = new Timer(10, new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // A mask different from the one at drag start ends the drag; an unchanged mask
                    // extends the box to the current pointer position.
                    if (captureMouseButtonState() != fMouseButtonStateAtDragStart) {
                        drop();
                    } else {
                        PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                        if (pointerInfo != null) {
                            Point location = pointerInfo.getLocation();
                            if (location == null) {
                                // No info about mouse location.
                                drop();
                            } else {
                                SwingUtilities.convertPointFromScreen(location, fTable);
                                // Outside Windows and Mac OS the mask never changes, so leaving
                                // the table bounds is what ends the drag there. On Windows and Mac
                                // OS the box keeps following the pointer outside the table,
                                // clamped by SelectionBox.
                                if (!PlatformInfo.isWindows() && !PlatformInfo.isMacintosh() && !fTable.contains(location)) {
                                    drop();
                                } else {
                                    drag(location);
                                }
                            }
                        }
                    }
                }
            });
            fDragDetector.setRepeats(true);
            fDragDetector.start();
        }
    }

    private void stopDragDetector()
    {
        if (fDragDetector != null) {
            fDragDetector.stop();
            fDragDetector = null;
        }
    }

    /**
     * Runs r with value-adjusting on so selection listeners can treat the changes as one batch. If
     * the old lead row is still selected afterwards, it is removed and re-added so it becomes the
     * lead again. A lead of -1 is never selected, so nothing is re-added.
     */
    private void runAndPreserveLeadSelection(ParameterRunnable<ListSelectionModel> r)
    {
        final ListSelectionModel model = fTable.getSelectionModel();
        model.setValueIsAdjusting(true);
        final int leadIndex = model.getLeadSelectionIndex();
        r.run(model);

        if (model.isSelectedIndex(leadIndex)) {
            model.removeSelectionInterval(leadIndex, leadIndex);
            model.addSelectionInterval(leadIndex, leadIndex);
        }
        model.setValueIsAdjusting(false);
    }

    private void toggleRow(final int row)
    {
        runAndPreserveLeadSelection(new ParameterRunnable<ListSelectionModel>() {
            public void run(ListSelectionModel p)
            {
                if (p.isSelectedIndex(row)) {
                    p.removeSelectionInterval(row, row);
                } else {
                    p.addSelectionInterval(row, row);
                }
            }
        });
    }

    /**
     * Control with shift outside Mac OS falls into the toggle case, so the modifier mapping is:
     * shift alone extends the original selection, control or Mac shift toggles against it, and no
     * modifier toggles from a cleared selection.
     */
    private SelectionPolicy determineSelectionPolicy(boolean shiftDown, boolean controlDown)
    {
        SelectionPolicy policy;
        if (shiftDown && !controlDown && !PlatformInfo.isMacintosh()) {
            policy = new AddSelectionPolicy(); // Shift alone, not on Mac
        } else if (shiftDown && PlatformInfo.isMacintosh() || controlDown) {
            policy = new ToggleSelectionPolicy(false); // Control, or shift on Mac
        } else {
            policy = new ToggleSelectionPolicy(true);  // No modifier: start from a clean selection
        }
        return policy;
    }

    /**
     * Returns an integer describing the current state of the mouse buttons..
     *
     * @return a bit-mask describing the current button state
     */
    private static int captureMouseButtonState()
    {
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            return NativeJava.getMouseButtonState();
        } else {
            // Other platforms always report 1, so the detector never sees a state change.
            return 1;
        }
    }

    /**
     * Immutable snapshot of the drag rectangle in table coordinates. A new box is built on every
     * drag so the policies can compare the old and new row ranges.
     */
    private class SelectionBox
    {
        private final Point fStartPoint;
        private final Point fEndPoint;
        private final Point fUpperLeftPoint;
        private final Point fLowerRightPoint;
        private final Rectangle fRect;
        private final int fLowRow;
        private final int fHighRow;

        SelectionBox(Point startPoint)
        {
            fStartPoint = new Point(startPoint);
            fEndPoint = new Point(fStartPoint);
            fUpperLeftPoint = new Point(fStartPoint);
            fLowerRightPoint = new Point(fStartPoint);
            fRect = new Rectangle(fStartPoint, new Dimension(0, 0));
            int[] rows = calculateRowRange();
            fLowRow = rows[0];
            fHighRow = rows[1];
        }

        SelectionBox(SelectionBox selectionBox, Point newEndPoint)
        {
            fStartPoint = new Point(selectionBox.getStartPoint());
            fEndPoint = new Point(newEndPoint);
            // Corners are clamped into the table; e.g. on a table 300 pixels high, a pointer at y
            // 400 gives a lower-right y of 299.
            fUpperLeftPoint = new Point(constrainToWidth((int)(Math.min(fStartPoint.getX(), fEndPoint.getX()))), constrainToHeight((int)(Math.min(fStartPoint.getY(), fEndPoint.getY()))));
            fLowerRightPoint = new Point(constrainToWidth((int)(Math.max(fStartPoint.getX(), fEndPoint.getX()))), constrainToHeight((int)(Math.max(fStartPoint.getY(), fEndPoint.getY()))));
            fRect = new Rectangle(fUpperLeftPoint, new Dimension((int)(fLowerRightPoint.getX() - fUpperLeftPoint.getX() - 1), (int)(fLowerRightPoint.getY() - fUpperLeftPoint.getY() - 1)));
            int[] rows = calculateRowRange();
            fLowRow = rows[0];
            fHighRow = rows[1];
        }

        public Point getStartPoint()
        {
            return new Point(fStartPoint);
        }

        public Point getEndPoint()
        {
            return new Point(fEndPoint);
        }

        public Point getUpperLeftPoint()
        {
            return new Point(fUpperLeftPoint);
        }

        public Point getLowerRightPoint()
        {
            return new Point(fLowerRightPoint);
        }

        public Rectangle getRect()
        {
            return new Rectangle(fRect);
        }

        /**
         * Returns a value w/in [0, table_width - 1].
         */
        private int constrainToWidth(int oldX)
        {
            return Math.max(0, Math.min((int)(fTable.getWidth() - 1), oldX));
        }

        /**
         * Returns a value w/in [0, table_height - 1].
         */
        private int constrainToHeight(int oldY)
        {
            return Math.max(0, Math.min((int)(fTable.getHeight() - 1), oldY));
        }

        /**
         * Returns the lowrow and highrow in an integer pair.
         */
        private int[] calculateRowRange()
        {
            int[] lowAndHighRows = new int[2];
            int lowRow = fTable.rowAtPoint(fUpperLeftPoint);

            // If the top corner is over no row, the range is -1 to -1 and containsRow is false for
            // every real row.
            if (lowRow < 0) {
                lowAndHighRows[0] = -1;
                lowAndHighRows[1] = -1;
            } else {
                lowAndHighRows[0] = lowRow;
                int highRow = fTable.rowAtPoint(fLowerRightPoint);
                // When only the bottom corner misses, for example in empty space below the last
                // row, the range runs to the last row.
                lowAndHighRows[1] = ((highRow == -1) ? (fTable.getRowCount() - 1) : highRow);
            }

            return lowAndHighRows;
        }

        public int getLowRow()
        {
            return fLowRow;
        }

        public int getHighRow()
        {
            return fHighRow;
        }

        public boolean containsRow(int row)
        {
            return (fLowRow <= row && fHighRow >= row);
        }
    }

    private interface SelectionPolicy
    {
        void notifyChange(SelectionBox oldBox, SelectionBox newBox);
        boolean isCleanSlateRequired();
    }

    private final class ToggleSelectionPolicy implements SelectionPolicy
    {
        private final boolean iCleanSlateRequired;

        ToggleSelectionPolicy(boolean cleanSlateRequired)
        {
            iCleanSlateRequired = cleanSlateRequired;
        }

        public void notifyChange(SelectionBox oldBox, SelectionBox newBox)
        {
            Set<Integer> affectedRows = new HashSet<Integer>();
            // Only rows between the two low edges or between the two high edges can change
            // membership. Example: rows 2-5 becoming 2-7 checks rows 2 and 5 through 7, and
            // toggles only 6 and 7.
            for (int i = Math.min(oldBox.getLowRow(), newBox.getLowRow()); i <= Math.max(oldBox.getLowRow(), newBox.getLowRow()); ++i) {
                affectedRows.add(i);
            }

            for (int i = Math.min(oldBox.getHighRow(), newBox.getHighRow()); i <= Math.max(oldBox.getHighRow(), newBox.getHighRow()); ++i) {
                affectedRows.add(i);
            }

            for (Integer row : affectedRows) {
                changeRowSelectionIfNecessary(oldBox, newBox, row);
            }
        }

        private void changeRowSelectionIfNecessary(SelectionBox oldBox, SelectionBox newBox, int row)
        {
            // XOR toggles a row only when it entered or left the box, so rows selected before the
            // drag flip when swept over and flip back when the box retreats.
            if (oldBox.containsRow(row) ^ newBox.containsRow(row)) {
                toggleRow(row);
            }
        }

        public boolean isCleanSlateRequired()
        {
            return iCleanSlateRequired;
        }
    }

    private final class AddSelectionPolicy implements SelectionPolicy
    {
        /**
         * Rows selected when the policy was created at drag start; each update restores them
         * before adding the current box range.
         */
        private final Set<Integer> iOriginalRows;

        AddSelectionPolicy()
        {
            iOriginalRows = new TreeSet<Integer>();

            final int[] rows = fTable.getSelectedRows();

            if (rows != null) {
                for (int row : rows) {
                    iOriginalRows.add(row);
                }
            }
        }

        /**
         * Rebuilds the whole selection instead of toggling, so rows the box has left return to
         * their original state.
         */
        public void notifyChange(SelectionBox oldBox, SelectionBox newBox)
        {
            final Set<Integer> selected = new TreeSet<Integer>(iOriginalRows);

            for (int row = newBox.getLowRow(); row <= newBox.getHighRow(); row++) {
                selected.add(row);
            }

            runAndPreserveLeadSelection(new ParameterRunnable<ListSelectionModel>() {
                public void run(ListSelectionModel p)
                {
                    p.clearSelection();

                    for (int row : selected) {
                        p.addSelectionInterval(row, row);
                    }
                }
            });
        }

        public boolean isCleanSlateRequired()
        {
            return false;
        }
    }

}
