/*
 * Manages closable balloon tooltips for GroupingTables through a static map from each table to its
 * own Listener. install registers a Listener, hideTip forces the current tip closed, and uninstall
 * removes the entry and calls the listener's uninstall. As the mouse moves, the Listener asks the
 * table for tooltip data, keeps the showing tip when the data is equal, and replaces or removes it
 * otherwise. Tips point at the cell area the mouse is over, converted to screen coordinates.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.widgets.ClosableToolTip;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.ToolTipAndComponentAWTListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Support for Tooltips on Attribute Tables. This detects new requests for tooltips and updates
 * the current tooltip as necessary.
 *
 */
public final class ToolTipSupport
{
    /**
     * The class exposes only static methods, so it is never instantiated.
     */
    private ToolTipSupport() {}

    /**
     * One entry per table: install puts a new Listener under the table, and only uninstall removes
     * the entry.
     */
    private static final Map<GroupingTable<?>, Listener>
        sSupport = new HashMap<GroupingTable<?>, Listener>();

    private static class Listener extends ToolTipAndComponentAWTListener
    {
        private final GroupingTable<?> iTable;
        /**
         * The tip currently on screen, or null; every check of whether a tip is showing depends on
         * this field.
         */
        private ClosableToolTip iTip;
        /**
         * The data the showing tip was built from, compared by equals to decide whether a mouse
         * move needs a new tip.
         */
        private ClosableToolTipData iCurrentData;

        Listener(final GroupingTable<?> table) {
            // The superclass receives the table and the shared ToolTipManager initial delay.
            super(table, ToolTipManager.sharedInstance().getInitialDelay());
            this.setPersistentInsideSource(true);
            iTable = table;
        }

        @Override
        protected boolean shouldStartHideTimer() {
            // A hide timer is started only while a tip exists, since there is nothing to hide
            // otherwise.
            return iTip != null;
        }

        @Override
        protected void hideTip() {
            // The null check makes repeated hide requests harmless; both fields are reset
            // together.
            if (iTip != null) {
                iTip.cleanup();
                iTip = null;
                iCurrentData = null;
            }          
        }

        @Override
        protected void movedInsideSource(final MouseEvent e) {
            SwingUtilities.convertPointToScreen(e.getPoint(), iTable);

            // If the mouse is over the tip's own dialog, the tip stays up and its hide timer is
            // stopped.
            if (iTip != null && ComponentUtils.isChild(e.getComponent(), iTip.getDialog())) {
                stopHideTimer();
            } else {
                // Null data means the table offers no tip for this spot.
                final ClosableToolTipData data = iTable.getToolTipData(e);
                
                if (data != null) {
                    if (iCurrentData != null && iCurrentData.equals(data)) {
                        stopHideTimer(); // Same tip: keep it showing.
                    } else {
                        if (iTip != null) {
                            iTip.cleanup();
                        }
                        // A new tip is anchored on the target rectangle, with arrow directions
                        // tried in the order east, south, north.
                        iTip = ClosableToolTip.show(
                            data,
                            getTargetRect(e),
                            sDirections);
                    }
                } else {
                    if (iTip != null) {
                        iTip.cleanup();
                        iTip = null;
                        iCurrentData = null;
                        
                    }
                }
                // Updated on every move handled here, including to null, so the next move compares
                // against what was just requested.
                iCurrentData = data;
            }
        }

        @Override
        protected boolean isTipShowing() {
            return iTip != null;
        }

        // Needed to allow mouse to move out onto the tip.
        @Override
        public boolean doesTipContainScreenCoordinates(final Point point) {
            // Lets the superclass treat the mouse as still inside while it crosses onto the tip.
            return iTip != null && iTip.containsScreenPoint(point);
        }

        /**
         * Wheel and click events inside the tip are deliberately ignored.
         */
        @Override
        protected void mouseWheeledInsideTip(final MouseWheelEvent e) { }

        @Override
        protected void mouseClickedInsideTip(final MouseEvent e) { }

        private Rectangle getTargetRect(final MouseEvent e) {
            // The mouse event may come from a subcomponent, so convert its point to a
            // coordinate within the table.
            Component sourceComponent = iTable;
            // The event may come from a subcomponent, so its point is converted into table
            // coordinates before hit testing.
            if (e.getSource() != null && e.getSource() instanceof Component) {
                sourceComponent = (Component) e.getSource();
            }
            final Point p = SwingUtilities.convertPoint(sourceComponent, e.getPoint(), iTable);
            final int row = iTable.rowAtPoint(p);
            final Rectangle bounds;

            if (row == -1) {
                // Outside any row, the target is a 1-by-1 rectangle at the mouse point.
                bounds = new Rectangle(p, new Dimension(1, 1));
            } else {
                final int col = iTable.columnAtPoint(p);
                if (col == -1) {
                    // Inside a row but outside any column, the target is the row's first cell.
                    bounds = iTable.getCellRect(row, 0, true);
                } else {

                    final NonRectangularCellRenderer renderer = iTable.setupRenderer(row, col);
                    final Rectangle cellBounds = iTable.getCellRect(row, col, true);
                    // Use the renderer's selection bounds, offset into table coordinates.
                    bounds = renderer.getRightClickSelectionBoundingRect();
                    // The renderer's rectangle is relative to its cell. Example: a renderer
                    // rectangle at (4, 2) inside a cell at (200, 80) becomes (204, 82), with the
                    // same size.
                    bounds.y += cellBounds.y;
                    bounds.x += cellBounds.x;
                }
            }

            final Point loc = bounds.getLocation();
            // Only the location is converted to screen coordinates; the size carries over
            // unchanged.
            SwingUtilities.convertPointToScreen(loc, iTable);
            return new Rectangle(loc, bounds.getSize());
        }
    }

    /**
     * Preferred arrow directions for every balloon tip, shared by all tables.
     */
    private static final List<BalloonToolTip.ArrowDirection>
        sDirections = new ArrayList<BalloonToolTip.ArrowDirection>();

    static {
        sDirections.add(BalloonToolTip.ArrowDirection.EAST);
        sDirections.add(BalloonToolTip.ArrowDirection.SOUTH);
        sDirections.add(BalloonToolTip.ArrowDirection.NORTH);
    }

    /**
     * Remove tooltip support.
     * @param table The table to remove support from.
     */
    public static <T> void uninstall(final GroupingTable<T> table) {
        // Tables that were never installed are ignored.
        final ToolTipAndComponentAWTListener listener = sSupport.remove(table);
        if (listener != null) {
            listener.uninstall();
        }
    }

    /**
     * Force hide any currently showing tip for the given table. Leaves support registered for
     * future tips.
     * @param table The table.
     */
    public static <T> void hideTip(final GroupingTable<T> table) {
        final Listener listener = sSupport.get(table);
        if (listener != null) {
            // The entry stays in the map, so later mouse moves can show new tips.
            listener.hideTip();
        }
    }

    /**
     * Register tooltip support.
     * @param table The table to register support for.
     */
    public static <T> void install(final GroupingTable<T> table) {
        // Registering a table that is already present replaces its map entry with a new Listener.
        sSupport.put(table, new Listener(table));
    }
}
