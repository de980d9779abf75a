/*
 * Runs the on-demand loading and change application for one grouping table's rows. Rows report
 * through notifyVisible and notifyExpanded, which queue row load requests on an aggregator keyed
 * by each row's item; each request first checks on the event dispatch thread that its row is still
 * visible and only then loads. Attribute loads that change what a row shows schedule a row height
 * adjustment and relayout back on the event dispatch thread. Transactions are handed to a separate
 * processor. setTable must be called before any queued request runs, because the requests read
 * fTable.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Holder;
import com.mathworks.util.RequestAggregator;
import com.mathworks.util.TypeFilter;
import com.mathworks.widgets.WorkMonitor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Loads row state on demand for a {@link GroupingTable} and applies
 * transactions to it.
 * 
 * @param <T> Type of leaf node object
 */
final class GroupingTablePopulator<T> {
    /**
     * Queue of pending row load requests; each request's target is its row's item, taken from
     * getTarget.
     */
    private final RequestAggregator<TypeFilter.TargetedRequest<T>> fOnDemandLoadQueue;
    /** Table from which initiating requests are made. */
    private GroupingTable<T> fTable;

    /** Model associated with the table. */
    private final GroupingTableModel<T> fModel;

    /**
     * Receives every transaction passed to requestTransaction and is drained by
     * waitForPendingTransactions.
     */
    private final TransactionProcessor<T> fTransactionProcessor;

    GroupingTablePopulator(GroupingTableModel<T> model) {
        fModel= model;
        fTransactionProcessor= new TransactionProcessor<T>();
        fOnDemandLoadQueue=
                new RequestAggregator<TypeFilter.TargetedRequest<T>>(new TypeFilter<T>(), 10);
    }

    WorkMonitor getWorkMonitor() {
        return fModel.getWorkMonitor();
    }

    /**
     * Install a table.
     * 
     * @param table
     */
    void setTable(GroupingTable<T> table) {
        // Only one table may be installed; with assertions enabled, a second call fails here.
        assert fTable == null;
        fTable= table;
    }

    /**
     * Requests that a sequence of events be applied to the target.
     * 
     * @param transaction
     * @param target
     */
    void requestTransaction(
            GroupingTableTransaction<T> transaction, GroupingTableTransaction.Target<T> target) {
        fTransactionProcessor.request(transaction, target);
    }

    void waitForPendingTransactions() {
        // The load queue is drained before pending transactions are awaited.
        fOnDemandLoadQueue.waitForPendingRequests();
        fTransactionProcessor.waitForPendingTransactions();
    }
    
    // ------------------------------------------------------------------------------------------------------
    /**
     * Notifies the populator that the given row was expanded, so that any
     * missing vertical attributes are loaded asynchronously.
     * 
     * @param row - Row that was expanded
     */
    void notifyExpanded(GroupingTableRow<T> row) {
        // Placeholder rows never queue loads, and nothing is queued while every visible attribute
        // that should show already has a cached value.
        if(!row.isPlaceholder() && row.isAnyVerticalAttributeMissing()) {
            fOnDemandLoadQueue.request(new VerticalAttributeLoader(row));
        }
    }

    /**
     * A visible row may queue up to two requests: one to decide whether it is expandable and one
     * to fill missing vertical attributes.
     */
    void notifyVisible(GroupingTableRow<T> row) {
        if(row.isPlaceholder()) {
            return;
        }

        if(!row.isExpandableStateInitialized()) {
            fOnDemandLoadQueue.request(new ExpandableStateInitializer(row));
        }
        if(row.isAnyVerticalAttributeMissing()) {
            fOnDemandLoadQueue.request(new VerticalAttributeLoader(row));
        }
    }

    // ------------------------------------------------------------------------------------------------------

    private class VerticalAttributeLoader extends RowLoadRequest {
        VerticalAttributeLoader(GroupingTableRow<T> row) {
            super(row);
        }

        @Override
        public void run() {
            final GroupingTableRow<T> row= getRow();
            // The row may have scrolled out of view since it was queued; loading for an invisible
            // row is skipped.
            if(!checkRowVisibleSynchronouslyOnEDT(row)) {
                return;
            }
            
            // The count before and after the load decides whether the table needs relayout: for
            // example, 1 loaded before and 3 after schedules the update, while loads that only add
            // blank values leave the count unchanged and skip it.
            final int loadedVerticalAttributeCount= row.getLoadedVerticalAttributeCount();
            row.loadAllNonLoadedVerticalAttributes();
            
            final int currentLoadedVerticalAttributeCount= row.getLoadedVerticalAttributeCount();
            if(currentLoadedVerticalAttributeCount!=loadedVerticalAttributeCount) {
                MJUtilities.runOnEventDispatchThread(
                    new Runnable() {
                        public void run() {
                            // The height must be adjusted before the revalidate below, so the
                            // scroll pane sees the new size.
                            fTable.adjustRowHeight(row);
                            // We need to fire a 'size' event here to tell
                            // the scrollpane that one of its rows has gotten
                            // bigger so that it can adjust to the new
                            // content.
                            fTable.revalidate();
                            fTable.repaint();
                        }
                    }
                );
            }
        }
    }
    
    // ------------------------------------------------------------------------------------------------------
    
    private class ExpandableStateInitializer extends RowLoadRequest {
        ExpandableStateInitializer(GroupingTableRow<T> row) {
            super(row);
        }

        @Override
        public void run() {
            if(!checkRowVisibleSynchronouslyOnEDT(getRow())) {
                return;
            }
            // Only reached when the row is visible, so the possibly costly expansion context is
            // created just for rows on screen.
            getRow().initializeExpandableState();
        }
    }

    // ------------------------------------------------------------------------------------------------------

    private abstract class RowLoadRequest implements TypeFilter.TargetedRequest<T> {
        private final GroupingTableRow<T> fRow;
        RowLoadRequest(GroupingTableRow<T> row) {
            fRow= row;
        }
        protected GroupingTableRow<T> getRow() {
            return fRow;
        }
        /**
         * The row's item is the key the aggregator groups requests by.
         */
        public T getTarget() {
            return fRow.getItem();
        }
    }

    // ------------------------------------------------------------------------------------------------------

    void notifyChildrenRemoved(GroupingTableRow<T> row) {
        // Both child notifications ignore the row passed in and refresh the whole model.
        fModel.refresh();
    }

    void notifyChildrenAdded(GroupingTableRow<T> row) {
        fModel.refresh();
    }

    // ------------------------------------------------------------------------------------------------------

    private boolean checkRowVisibleSynchronouslyOnEDT(final GroupingTableRow<T> row) {
        // Already on the event dispatch thread the check runs directly, because
        // SwingUtilities.invokeAndWait throws when called from that thread.
        if(SwingUtilities.isEventDispatchThread()) {
            return fTable.isRowVisible(row);
        } else {
            final Holder<Boolean> result= new Holder<Boolean>();
            // Starts as false so an interrupted wait reports the row as not visible.
            result.set(false);

            try {
                SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run() {
                            result.set(fTable.isRowVisible(row));
                        }
                    }
                );
            } catch (InterruptedException e) {
                // Interruption is treated as "not visible", so the caller skips its load.
                return false;
            } catch (InvocationTargetException e) {
                // A failure inside isRowVisible is rethrown unchecked to the loading thread.
                throw new IllegalStateException(e);
            }
            
            return result.get();
        }
    }
}
