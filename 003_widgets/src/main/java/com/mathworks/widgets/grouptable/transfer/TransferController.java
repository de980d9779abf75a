/*
 * Connects a GroupingTable to drag and drop and to system clipboard cut, copy and paste. Outgoing
 * data comes from the registered send handlers: cut, copy and item drags ask each handler that
 * accepts the selection to wrap it, merge the flavors of all results, and tag them with a transfer
 * type (1 copy, 2 move). Incoming data goes to the registered receive handlers: DropListener picks
 * a row and the first accepting handler on each dragOver, temporarily selects that row, and drop
 * hands the data to that handler; paste does the same with the clipboard. Drag-to-select gestures
 * travel as a special Transferable holding the table's own DragToSelectHandler and are routed to
 * that handler.
 */
package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.grouptable.DragToSelectHandler;
import com.mathworks.widgets.grouptable.EditOnClickHandler;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.NonRectangularCellRenderer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public final class TransferController<T>
{
    private final GroupingTable<T> fTable;
    /**
     * Handlers are asked in the order they were registered. When receiving, the first handler that
     * accepts wins; when sending, every handler that accepts contributes.
     */
    private final List<SendHandler<T>> fSendHandlers;
    private final List<ReceiveHandler<T>> fReceiveHandlers;

    /**
     * Set by dragOver from the active handler's shouldForceCopy and read by the next dragOver and
     * by drop, so it reflects the handler chosen at the previous dragOver.
     */
    private boolean fForceCopy = false;

    /**
     * Drag image used when a drag-to-select starts; item drags use the image from
     * MJDragCursorUtilities instead.
     */
    private final static Image EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    public TransferController(GroupingTable<T> table)
    {
        fTable = table;
        fSendHandlers = new Vector<SendHandler<T>>();
        fReceiveHandlers = new Vector<ReceiveHandler<T>>();

        // The table gets a drop target for copy or move whose events go to a new DropListener; the
        // final true makes it active at once.
        fTable.setDropTarget(new DropTarget(fTable, DnDConstants.ACTION_COPY_OR_MOVE, new DropListener(), true));
        // The instance isn't stored; its constructor registers it with a gesture recognizer on the
        // table, which keeps the reference.
        new DragListener();
    }

    public void addSendHandler(SendHandler<T> sendHandler)
    {
        fSendHandlers.add(sendHandler);
    }

    public void addReceiveHandler(ReceiveHandler<T> receiveHandler)
    {
        fReceiveHandlers.add(receiveHandler);
    }

    /**
     * Tracks the row and receive handler under the pointer while something is dragged over the
     * table. dragExit resets the row fields; fActiveHandler is replaced on each updateDropInfo.
     */
    private class DropListener extends DropTargetAdapter
    {
        /**
         * Item at fDropTargetRow, or null when dropping on the table as a whole; passed as the
         * target to the handler's transfer on drop.
         */
        private T fDropTargetItem;
        /**
         * -1 means no row; the field starts at 0 until updateDropInfo or dragExit assigns it.
         */
        private int fDropTargetRow;
        /**
         * True only while this listener itself added fDropTargetRow to the selection, so it
         * removes only that row and never a row the user had selected.
         */
        private boolean fSelectedDropTarget;
        /**
         * First receive handler that accepted at the current position, or null, in which case
         * dragOver rejects the drag.
         */
        private ReceiveHandler<T> fActiveHandler;

        /**
         * Entering runs the full dragOver logic, so the first position is judged, and accepted or
         * rejected, at once.
         */
        public void dragEnter(DropTargetDragEvent dtde)
        {
            dragOver(dtde);
        }

        /**
         * Each event recomputes the target row and handler, accepts or rejects the drag, and moves
         * the temporary selection highlight from the old row to the new one. Example: moving from
         * row 3, which this listener selected, to row 5 deselects row 3; if a handler accepts row
         * 5 and the row isn't selected yet, row 5 is added and fSelectedDropTarget is set.
         */
        public void dragOver(DropTargetDragEvent dtde)
        {
            final int row = fTable.rowAtPoint(dtde.getLocation());
            // rowAtPoint gives -1 outside any row; that case is not scrolled.
            if (row != -1)
            {
                fTable.scrollRowToVisible(row);
            }

            // Drag-to-select gestures bypass the receive handlers entirely.
            if (isDragToSelectTransferable(dtde.getTransferable()))
            {
                fTable.getDragToSelectHandler().drag(dtde.getLocation());
            }
            else
            {
                // The old values are captured before updateDropInfo overwrites them, to find the
                // row to deselect.
                final int oldDropTargetRow = fDropTargetRow;
                final boolean oldSelectedDropTarget = fSelectedDropTarget;
                final Transferable allTransferables = dtde.getTransferable();

                updateDropInfo((int) dtde.getLocation().getX(), (int) dtde.getLocation().getY(), allTransferables);

                // Runs before the handler check, so the highlight is cleared even when the new
                // position is rejected.
                if (oldSelectedDropTarget && oldDropTargetRow != fDropTargetRow && oldDropTargetRow != -1)
                {
                    fTable.getSelectionModel().removeSelectionInterval(oldDropTargetRow, oldDropTargetRow);
                    fSelectedDropTarget = false;
                }

                if (fActiveHandler == null)
                {
                    dtde.rejectDrag();
                }
                else
                {
                    // The accepted action uses the force-copy flag from the previous event. It is
                    // refreshed just below for the next event and for drop. Data its sender
                    // marked as a copy is accepted as a copy.
                    if (fForceCopy || TransferUtils.getTransferType(allTransferables) == 1)
                    {
                        dtde.acceptDrag(DnDConstants.ACTION_COPY);
                    }
                    else
                    {
                        dtde.acceptDrag(dtde.getDropAction());
                    }

                    // Each dragOver builds its own Transfer over the same Transferable.
                    fForceCopy = fActiveHandler.shouldForceCopy(new Transfer(allTransferables));

                    // Selection changes only when the row changes; staying on the same row keeps
                    // the highlight as it is.
                    if (fDropTargetRow != oldDropTargetRow)
                    {
                        // If we left a drop target that we selected, deselect it:
                        if (fSelectedDropTarget && oldDropTargetRow != -1)
                        {
                            fTable.getSelectionModel().removeSelectionInterval(oldDropTargetRow, oldDropTargetRow);
                            fSelectedDropTarget = false;
                        }

                        // Now we know where we are, update the display:
                        if (fDropTargetRow != -1)
                        {
                            // Only select the drop target if it's not currently selected
                            final int[] selectedRows = fTable.getSelectedRows();
                            // Sorted because binarySearch needs ascending order; a negative result
                            // means the row isn't selected yet.
                            Arrays.sort(selectedRows);
                            if (Arrays.binarySearch(selectedRows, fDropTargetRow) < 0)
                            {
                                fTable.getSelectionModel().addSelectionInterval(fDropTargetRow, fDropTargetRow);
                                fSelectedDropTarget = true;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Removes only a highlight this listener made, then clears the row state; fActiveHandler
         * is left for the next updateDropInfo to replace.
         */
        public void dragExit(DropTargetEvent dte)
        {
            if (fSelectedDropTarget && fDropTargetRow != -1)
            {
                fTable.getSelectionModel().removeSelectionInterval(fDropTargetRow, fDropTargetRow);
            }

            fDropTargetItem = null;
            fDropTargetRow = -1;
            fSelectedDropTarget = false;
        }

        /**
         * Nothing is done here; the next dragOver recomputes the accepted action.
         */
        public void dropActionChanged(DropTargetDragEvent dtde)
        {
        }

        /**
         * Sets fDropTargetRow, fDropTargetItem and fActiveHandler for a point in table
         * coordinates. For an unselected row, the point counts only if it hits the rendered
         * content: a NonRectangularCellRenderer decides from the cell-relative point, and
         * otherwise the cell bounds are narrowed to the renderer's preferred width. Selected rows
         * accept the whole cell. Example: a cell 200 wide whose renderer prefers 80 misses a point
         * 120 in, so the drop falls to the table as a whole.
         */
        private void updateDropInfo(int x, int y, Transferable allTransferables)
        {
            final Point p = new Point(x, y);

            fDropTargetRow = fTable.rowAtPoint(p);
            final int col = fTable.columnAtPoint(p);
            // Outside every column there is no row target.
            if (col == -1)
            {
                fDropTargetRow = -1;
            }
            else if (fDropTargetRow != -1 && !fTable.isRowSelected(fDropTargetRow))
            {
                // The component is configured with the cell's value, so its preferred size matches
                // that value.
                TableCellRenderer cellRenderer = fTable.setupRenderer(fDropTargetRow, col);
                Component cell = cellRenderer.getTableCellRendererComponent(
                        fTable, fTable.getValueAt(fDropTargetRow, col), false, true, fDropTargetRow, col);
                final Rectangle cellBounds = fTable.getCellRect(fDropTargetRow, col, true);

                if (cellRenderer instanceof NonRectangularCellRenderer)
                {
                    // Translated to cell-relative coordinates before the renderer is asked.
                    p.setLocation((int)(p.getX() - cellBounds.getX()), (int)(p.getY() - cellBounds.getY()));
                    final NonRectangularCellRenderer nonRectangularCellRenderer = (NonRectangularCellRenderer) cellRenderer;
                    if (!nonRectangularCellRenderer.allowRightClickSelection(p))
                    {
                        fDropTargetRow = -1;
                    }
                }
                else
                {
                    cellBounds.setSize((int)Math.min(cellBounds.getWidth(), cell.getPreferredSize().getWidth()), (int)cellBounds.getHeight());
                    if (!cellBounds.contains(p))
                    {
                        fDropTargetRow = -1;
                    }
                }
            }

            // With no row, handlers are asked with a null target, meaning a drop onto the table
            // itself; if none accepts, fActiveHandler stays null.
            if (fDropTargetRow == -1)
            {
                fDropTargetItem = null;
                fActiveHandler = null;
                for (ReceiveHandler<T> handler : fReceiveHandlers)
                {
                    if (handler.accept(null, new Transfer(allTransferables), false))
                    {
                        fActiveHandler = handler;
                        return;
                    }
                }
            }
            else
            {
                fDropTargetItem = fTable.getItem(fDropTargetRow);
                // Group rows are never drop targets.
                if (!(fDropTargetItem instanceof Group))
                {
                    for (ReceiveHandler<T> handler : fReceiveHandlers)
                    {
                        if (handler.accept(fDropTargetItem, new Transfer(allTransferables), false))
                        {
                            fActiveHandler = handler;
                            return;
                        }
                    }
                }
                // Reached when the item is a Group or no handler accepted it. The drag is then
                // rejected outright, without asking the handlers again for a null target.
                fDropTargetRow = -1;
                fDropTargetItem = null;
                fActiveHandler = null;
            }
        }

        /**
         * Completes a drop with the handler chosen by the last dragOver. The unknown-type flag is
         * passed as the handler's forced argument. Afterwards the target item, if the model still
         * finds it, is selected, and the returned Status goes to the table's work monitor.
         */
        @SuppressWarnings({"unchecked"})
        public void drop(DropTargetDropEvent dtde)
        {
            final Transferable allTransferables = dtde.getTransferable();
            if (isDragToSelectTransferable(allTransferables))
            {
                fTable.getDragToSelectHandler().drop();
            }
            else
            {
                // A transfer type of -1 means the transfer type is unknown
                final int transferType = TransferUtils.getTransferType(allTransferables);
                final boolean surpriseTransfer = transferType == -1;
                // The force-copy flag and the sender's copy mark override the user's chosen action.
                int dropAction = dtde.getDropAction();

                if (fForceCopy || transferType == 1)
                {
                    dropAction = DnDConstants.ACTION_COPY;
                }
                // In a drop, acceptDrop has to come before the data is read.
                dtde.acceptDrop(dropAction);

                Status status;
                // Any action other than copy, a move included, passes remove=true.
                if (dropAction == DnDConstants.ACTION_COPY)
                {
                    status = fActiveHandler.transfer(fTable, fDropTargetItem, new Transfer(allTransferables), false, surpriseTransfer);
                }
                else
                {
                    status = fActiveHandler.transfer(fTable, fDropTargetItem, new Transfer(allTransferables), true, surpriseTransfer);
                }
                // Reported as successful whatever status the handler returned.
                dtde.dropComplete(true);

                // Selects the target item again; a negative index leaves the selection alone.
                final int selectionRow = fTable.getGroupingModel().rowIndexOf(fDropTargetItem);
                if (selectionRow >= 0)
                {
                    fTable.setSelectedRow(fTable.getRowAt(selectionRow));
                }

                fTable.addToWorkMonitor(status);
            }
        }
    }

    /**
     * True when something is selected and at least one handler that supports moving accepts the
     * whole selection.
     */
    public boolean canCut()
    {
        final List<T> items = fTable.getSelectedItems();
        if (items.isEmpty())
        {
            return false;
        }

        for (SendHandler<T> handler : fSendHandlers)
        {
            if (handler.supportsMove() && handler.accept(items))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as canCut, but with handlers that support copying.
     */
    public boolean canCopy()
    {
        final List<T> items = fTable.getSelectedItems();
        if (items.isEmpty())
        {
            return false;
        }

        for (SendHandler<T> handler : fSendHandlers)
        {
            if (handler.supportsCopy() && handler.accept(items))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The paste target is the single selected item; with zero or several items selected, handlers
     * are asked about the table itself (null target). The Transfer wraps the clipboard, so
     * handlers can check flavors without reading the contents.
     */
    public boolean canPaste()
    {
        final List<T> items = fTable.getSelectedItems();
        T item = null;

        if (items != null && items.size() == 1)
        {
            item = items.get(0);
        }

        Transfer transfer = new Transfer(Toolkit.getDefaultToolkit().getSystemClipboard());
        for (ReceiveHandler<T> handler : fReceiveHandlers)
        {
            try
            {
                if (handler.accept(item, transfer, true))
                {
                    return true;
                }
            }
            catch (IllegalStateException e)
            {
                // Clipboard queries throw IllegalStateException when the clipboard is unavailable;
                // the error is logged and the next handler is asked.
                Log.logException(e);
            }
        }
        return false;
    }

    /**
     * Every move-capable handler that accepts the selection wraps it with move=true, and their
     * flavors are merged into one Transferable. If no handler accepts, the clipboard is left
     * untouched.
     */
    public void cut()
    {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable clipboardTransferable = null;
        for (SendHandler<T> handler : fSendHandlers)
        {
            if (handler.supportsMove() && handler.accept(fTable.getSelectedItems()))
            {
                Transferable wrappedData = handler.wrap(fTable, fTable.getSelectedItems(), true);
                if (clipboardTransferable == null)
                {
                    clipboardTransferable = wrappedData;
                }
                else
                {
                    clipboardTransferable = TransferUtils.combineFlavors(clipboardTransferable, wrappedData);
                }
            }
        }

        if (clipboardTransferable != null)
        {
            // Transfer type 2 marks a cut
            clipboardTransferable = TransferUtils.addTransferType(2, clipboardTransferable);
            // No ClipboardOwner is registered, so nothing is notified when these contents are
            // replaced.
            clipboard.setContents(clipboardTransferable, null);
        }
    }

    /**
     * Same as cut, but uses copy-capable handlers, move=false and type 1.
     */
    public void copy()
    {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable clipboardTransferable = null;
        for (SendHandler<T> handler : fSendHandlers)
        {
            if (handler.supportsCopy() && handler.accept(fTable.getSelectedItems()))
            {
                Transferable wrappedData = handler.wrap(fTable, fTable.getSelectedItems(), false);
                if (clipboardTransferable == null)
                {
                    clipboardTransferable = wrappedData;
                }
                else
                {
                    clipboardTransferable = TransferUtils.combineFlavors(clipboardTransferable, wrappedData);
                }
            }
        }
        if (clipboardTransferable != null)
        {
            // Transfer type 1 marks a copy
            clipboardTransferable = TransferUtils.addTransferType(1, clipboardTransferable);
            clipboard.setContents(clipboardTransferable, null);
        }
    }

    /**
     * Reads the clipboard once and hands it to the first receive handler that accepts. The tag
     * decides removal: data from cut() carries type 2 and passes remove=true, data from copy()
     * carries type 1 and passes false, and data of unknown type gives -1, which sets the forced
     * flag. Only one handler transfers.
     */
    public void paste()
    {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final Transferable clipboardTransferable = clipboard.getContents(null);
        final int transferAction = TransferUtils.getTransferType(clipboardTransferable);

        final List<T> items = fTable.getSelectedItems();
        T item = null;

        if (items != null && items.size() == 1)
        {
            item = items.get(0);
        }

        final Transfer transfer = new Transfer(clipboardTransferable);
        final boolean surpriseTransfer = transferAction == -1;

        for (ReceiveHandler<T> handler : fReceiveHandlers)
        {
            if (handler.accept(item, transfer, true))
            {
                final Status statusMessage = handler.transfer(fTable, item, transfer, transferAction == 2, surpriseTransfer);
                fTable.addToWorkMonitor(statusMessage);
                break;
            }
        }
    }

    /**
     * Wraps the table's own DragToSelectHandler as a one-element object list, the marker that
     * isDragToSelectTransferable looks for.
     */
    private Transferable createDragToSelectTransferable()
    {
        final List<DragToSelectHandler> objects = Arrays.asList(fTable.getDragToSelectHandler());
        return TransferUtils.wrapObjectList(objects);
    }

    private boolean isDragToSelectTransferable(Transferable transferable)
    {
        final List<DragToSelectHandler> objects = TransferUtils.unwrapObjectList(DragToSelectHandler.class, transferable);
        // The comparison is by identity, so a list holding another table's handler is treated as
        // ordinary data.
        return objects != null && objects.size() == 1 && objects.get(0) == fTable.getDragToSelectHandler();
    }

    /**
     * Starts drags from the table and, as the drag source listener, updates the cursor while the
     * drag moves.
     */
    private class DragListener extends DragSourceAdapter implements DragGestureListener
    {
        DragListener()
        {
            // The recognizer holds this listener, so copy or move gestures on the table reach
            // dragGestureRecognized.
            new DragSource().createDefaultDragGestureRecognizer(fTable, DnDConstants.ACTION_COPY_OR_MOVE, this);
        }

        /**
         * True if any input event that made up the gesture had Control held.
         */
        private boolean isControlDown(DragGestureEvent dge)
        {
            for (Iterator iterator = dge.iterator(); iterator.hasNext();)
            {
                InputEvent event = (InputEvent)iterator.next();
                if (event.isControlDown())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * True if any input event that made up the gesture had Shift held.
         */
        private boolean isShiftDown(DragGestureEvent dge)
        {
            for (Iterator iterator = dge.iterator(); iterator.hasNext();)
            {
                InputEvent event = (InputEvent)iterator.next();
                if (event.isShiftDown())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Editing and the edit-on-click timer are stopped first, so the press that began the drag
         * doesn't also start an edit. Then either a drag-to-select starts, when the
         * DragToSelectHandler accepts the origin, or the selected items are wrapped for an item
         * drag.
         */
        @SuppressWarnings({"unchecked"})
        public void dragGestureRecognized(DragGestureEvent event)
        {
            if (fTable.getEditOnClickHandler() != null)
            {
                fTable.getEditOnClickHandler().cancelTimer();
            }
            fTable.stopOrCancelEditing();

            // The drag origin is in the source component's coordinates and is converted to table
            // coordinates for the handler.
            final Point point = SwingUtilities.convertPoint(event.getComponent(), event.getDragOrigin(), fTable);

            final Transferable allTransferables;
            if (fTable.getDragToSelectHandler().startDragging(point, isShiftDown(event), isControlDown(event)))
            {
                allTransferables = createDragToSelectTransferable();
                // Default cursor and the empty image, with this listener receiving the drag source
                // events.
                event.startDrag(Cursor.getDefaultCursor(), EMPTY_IMAGE, new Point(0, 0), allTransferables, this);
            }
            else
            {
                final EditOnClickHandler editHandler = fTable.getEditOnClickHandler();
                if (editHandler != null)
                {
                    editHandler.cancelTimer();
                }

                final List<T> selectedItems = fTable.getSelectedItems();
                // With nothing selected, no drag starts.
                if (!selectedItems.isEmpty())
                {
                    Transferable currentData;
                    Transferable allData = null;

                    for (SendHandler<T> sendHandler : fSendHandlers)
                    {
                        if (sendHandler.accept(fTable.getSelectedItems()))
                        {
                            // Transfer type 2 is a move, 1 is a copy
                            final int type = sendHandler.moveByDefault() ? 2 : 1;
                            // moveByDefault sets both the wrap's move flag and the tag. A type-1
                            // tag makes dragOver and drop force a copy; type 2 leaves the user's
                            // chosen action in force.
                            currentData = sendHandler.wrap(fTable, fTable.getSelectedItems(), type == 2);
                            currentData = TransferUtils.addTransferType(type, currentData);
                            if (allData != null)
                            {
                                allData = TransferUtils.combineFlavors(currentData, allData);
                            }
                            else
                            {
                                allData = currentData;
                            }
                        }
                    }
                    // If no handler accepted the selection, no drag starts.
                    if (allData != null)
                    {
                        final Cursor cursor = MJDragCursorUtilities.getCursor(7563);
                        final Image image = MJDragCursorUtilities.getMacImageToDrag();
                        event.startDrag(cursor, image, new Point(0, 0), allData, this);
                    }
                }
            }
        }

        /**
         * Leaving a drop target resets the cursor to the one the item drag started with, when that
         * cursor is available.
         */
        @SuppressWarnings({"UnusedDeclaration"})
        public void dragExit(DragSourceEvent dse)
        {
            final Cursor cursor = MJDragCursorUtilities.getCursor(7563);
            if (cursor != null)
            {
                dse.getDragSourceContext().setCursor(cursor);
            }
        }

        /**
         * The cursor is looked up from the current drop action on entry and again on every move.
         */
        @SuppressWarnings({"UnusedDeclaration"})
        public void dragEnter(DragSourceDragEvent event)
        {
            event.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(event.getDropAction()));
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public void dragOver(DragSourceDragEvent event)
        {
            event.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(event.getDropAction()));
        }
    }
}
