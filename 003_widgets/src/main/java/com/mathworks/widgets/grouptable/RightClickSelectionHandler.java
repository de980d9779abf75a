/*
 * Adds a mouse listener to a JTable or JTree. On a right-button press or the Mac popup trigger, it
 * replaces the selection with the clicked row, but only if that row is not already selected and
 * the click counts as a hit on the cell. Any press outside every row clears the selection. Small
 * private helpers branch on table versus tree so the listener logic is written once; a tree is
 * treated as having a single column 0. The listener stays attached from the constructor until
 * destroy.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Implements the default right-click selection logic in Attribute Tables -- specifically that
 * right-clicking a row or cell that is not already selected should select it.
 *
 */
public final class RightClickSelectionHandler
{
    private final Component fComponent;
    private final MouseListener fMouseListener;

    /**
     * Create the handler.
     * @param component table or tree
     */
    public RightClickSelectionHandler(final Component component) {
        // The assertion is checked only when assertions are enabled; otherwise any component that
        // is not a JTable reaches the JTree casts in the helpers and throws ClassCastException.
        assert (component instanceof JTable || component instanceof JTree);
        fComponent = component;
        fMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e) ||
                    MJUtilities.isMacintoshPopupTrigger(e))
                {
                    final int row = rowAtPoint(e.getPoint());
                    final int column = columnAtPoint(e.getPoint());

                    // A row or column of -1 means the click missed every cell, so the selection is
                    // cleared.
                    if (row == -1 || column == -1) {
                        clearSelection();
                    } else if (!isRowSelected(row)) {
                        final Rectangle cellRect = getCellRect(row, column);
                        final boolean validRightClick;

                        // A GroupingTable's renderer decides selectability from a point relative
                        // to the cell. Example: a click at (130, 45) in a cell starting at (100,
                        // 40) is passed as (30, 5).
                        if (fComponent instanceof GroupingTable<?>) {
                            // Get a renderer where we can enquire for selectability
                            final NonRectangularCellRenderer renderer = ((GroupingTable<?>)fComponent).setupRenderer(row, column);
                            final Point p = e.getPoint();
                            p.setLocation(p.getX() - cellRect.getX(), p.getY() - cellRect.getY());

                            // Enquire with the renderer if this cell is acceptable as a subject of right click selection,
                            // using a point relative to the cell.
                            validRightClick = renderer.allowRightClickSelection(p);
                        } else { // Hit test against the cell trimmed to the renderer's preferred width.
                            // Otherwise a hit means the click falls inside the cell trimmed to the
                            // renderer's preferred width. Example: in a cell 200 wide whose
                            // renderer prefers 120, a click 150 pixels into the cell misses.
                            final Component comp = getRendererComponent(row, column);
                            cellRect.setSize((int) Math.min(cellRect.getWidth(), comp.getPreferredSize().getWidth()), (int) cellRect.getHeight());
                            clearSelection();
                            validRightClick = cellRect.contains(e.getPoint());
                        }

                        // The selection is cleared whether or not the hit is valid, so a miss
                        // leaves nothing selected.
                        clearSelection();
                        if (validRightClick) {
                            addSelectionInterval(row);
                        }
                    }
                } else if (rowAtPoint(e.getPoint()) == -1) {
                    clearSelection();
                }
            }
        };
        fComponent.addMouseListener(fMouseListener);
    }

    /**
     * Destroy the handler.
     */
    public void destroy() {
        fComponent.removeMouseListener(fMouseListener);
    }

    /**
     * A JTree returns -1 unless the point lies within a row's bounds.
     */
    private int rowAtPoint(final Point point) {
        return (fComponent instanceof JTable ?
            ((JTable)fComponent).rowAtPoint(point)
            : ((JTree)fComponent).getRowForLocation((int) point.getX(), (int) point.getY()));
    }

    private boolean isRowSelected(final int row) {
        return (fComponent instanceof JTable ?
            ((JTable) fComponent).isRowSelected(row)
            : ((JTree) fComponent).isRowSelected(row));
    }

    private void clearSelection() {
        if (fComponent instanceof JTable) {
            ((JTable)fComponent).clearSelection();
        } else {
            ((JTree)fComponent).clearSelection();
        }
    }

    /**
     * A tree always reports column 0, so for a tree only the row check can produce a miss.
     */
    private int columnAtPoint(final Point point) {
        return (fComponent instanceof JTable ?
            ((JTable)fComponent).columnAtPoint(point)
            : 0);
    }

    /**
     * The renderer is asked for an unselected, focused component; only its preferred width is used
     * by the caller.
     */
    private Component getRendererComponent(final int row, final int col) {
        if (fComponent instanceof JTable) {
            return ((JTable)fComponent).getCellRenderer(row, col).getTableCellRendererComponent(
                (JTable)fComponent,
                ((JTable)fComponent).getValueAt(row, col),
                false,
                true,
                row,
                col);
        } else {
            final JTree tree = (JTree)fComponent;
            final TreeCellRenderer renderer = tree.getCellRenderer();
            final TreePath path = tree.getPathForRow(row);
            return renderer.getTreeCellRendererComponent(
                (JTree)fComponent,
                path.getLastPathComponent(),
                false,
                tree.isExpanded(path),
                tree.getModel().isLeaf(path.getLastPathComponent()),
                row,
                true);
        }
    }

    /**
     * For a tree the whole row bounds serve as the cell rectangle.
     */
    private Rectangle getCellRect(final int row, final int col) {
        return (fComponent instanceof JTable ?
            ((JTable)fComponent).getCellRect(row, col, true)
            : ((JTree)fComponent).getRowBounds(row));
    }

    /**
     * Always called right after clearSelection, so the added row becomes the only selection.
     */
    private void addSelectionInterval(final int row) {
        if (fComponent instanceof JTable) {
            ((JTable)fComponent).getSelectionModel().addSelectionInterval(row, row);
        } else {
            ((JTree)fComponent).getSelectionModel().addSelectionPath(((JTree)fComponent).getPathForRow(row));
        }
    }
}
