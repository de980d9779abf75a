/*
 * Adapts a record list model to a Swing table and a combo box, showing only the records that pass
 * per-field filters. A filter pass builds an ascending map from view rows to underlying record
 * indexes. Cell reads, icon lookups and record operations such as delete, duplicate, open, copy
 * and edit go through that map before they reach the wrapped model. The class registers itself as
 * the record list's listener, rebuilds the map on each change and posts table and combo box
 * notifications to the Swing event thread. Each operation gives the wrapped model a combined pair
 * of observers, one package-private and one public, so both hear the start and the completion.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * <b>RecordlistTableModel</b> implements the <code>TableModel</code> interface and provides
 * connectivity between an <code>IRecordlistModel</code> and a <code>JTable</code>.
 *
 * This table model separates the objects and fields on the ordinate/abscissa of a
 * table respectively.

 */
public class RecordlistTableModel extends AbstractTableModel implements ComboBoxModel,
                                                                        IRecordlistListener,
                                                                        IRecordlistMutator,
                                                                        IRecordIconProvider,
                                                                        IGenericNameSupplier,
                                                                        IRecordValueMutator,
                                                                        PresortedTableModel,
                                                                        RestrictedSortTableModel,
                                                                        IUndoManagerProvider
{
    /**
     * The wrapped list. Values, field descriptions and every optional capability come from it;
     * each capability is detected with instanceof.
     */
    private IRecordlistModel       fRecordlistModel;
    private ICopyingObserver       fCopyingObserver;
    /**
     * Private observers are set only through package-private setters. On completion they are told
     * after the public observer of the same kind.
     */
    private ICopyingObserver       fPrivateCopyingObserver;
    private IDeletionObserver      fDeletionObserver;
    private IDeletionObserver      fPrivateDeletionObserver;
    private ICreationObserver      fCreationObserver;
    private ICreationObserver      fPrivateCreationObserver;
    private IDuplicationObserver   fDuplicationObserver;
    private IDuplicationObserver   fPrivateDuplicationObserver;
    private IOpeningObserver       fOpeningObserver;
    private IOpeningObserver       fPrivateOpeningObserver;
    private IEditingObserver       fEditingObserver;
    private IEditingObserver       fPrivateEditingObserver;
    /**
     * The combo box selection is held only here and is not tied to any row, so filtering leaves it
     * unchanged.
     */
    private String                 fComboBoxSelection;
    private Vector<ListDataListener> fComboBoxListDataListeners = new Vector<ListDataListener>();
    /**
     * One slot per field, sized from the field count at construction. A null slot means that field
     * is not filtered.
     */
    private IRecordFilter[]        fFilters;
    private int[]                  fViewToUnderlying; // Maps each view row to its underlying record
    /**
     * Equals the forward map's length after each filter pass; the table and the combo box both
     * report it as their size.
     */
    private int                    fViewRecordCount;
    /**
     * A single runnable that is reused for every whole-table refresh.
     */
    private Runnable               fViewUpdater;
    private String                 fGenericNameSingular;
    private String                 fGenericNamePlural;

    public RecordlistTableModel(IRecordlistModel model)
    {
        fViewUpdater = new ViewUpdater();

        // Uses the model's own singular and plural names when it supplies them, and otherwise the
        // resource defaults for a record.
        if (model instanceof IGenericNameSupplier)
        {
            fGenericNameSingular = ((IGenericNameSupplier)model).getGenericNameSingular();
            fGenericNamePlural = ((IGenericNameSupplier)model).getGenericNamePlural();
        }
        else
        {
            fGenericNameSingular = RecordlistResources.getRecordSingular();
            fGenericNamePlural = RecordlistResources.getRecordPlural();
        }

        fRecordlistModel = model;

        // The filter array and the view map must exist before the listener is registered, because
        // any change event reads both.
        fFilters = new IRecordFilter[fRecordlistModel.getFieldCount()];
        applyFilters();

        fRecordlistModel.addRecordlistListener(this);
    }

    /**
     * A view row past the end of the map returns -1, which callers treat as no record.
     */
    private int getUnderlyingRow(int viewRow)
    {
        int[] map = fViewToUnderlying;
        return (map.length > viewRow) ? map[viewRow] : -1;
    }

    /**
     * The records that the view rows show; the record operations below take view rows.
     */
    private int[] getUnderlyingRows(int[] viewRows)
    {
        int[] records = new int[viewRows.length];
        for (int i = 0; i < viewRows.length; i++)
        {
            records[i] = getUnderlyingRow(viewRows[i]);
        }
        return records;
    }

    /**
     * Rebuilds the view map from scratch. A record is dropped when any non-null filter rejects the
     * value in that filter's field. Example: with five records where records 1 and 3 are rejected,
     * the reverse map is [0,-1,1,-1,2] and the forward map is [0,2,4], giving three view rows.
     * Visible records keep their original order, so the forward map is always ascending.
     */
    private void applyFilters()
    {
        int count = fRecordlistModel.getRecordCount();
        // Despite the name, an entry turns true when a filter rejects the record, so false means
        // the record stays visible.
        boolean[] matches = new boolean[count];
        int[] reverseMap = new int[count];

        for (int i = 0; i < fRecordlistModel.getFieldCount(); i++)
        {
            if (fFilters[i] != null)
            {
                for (int j = 0; j < count; j++)
                {
                    // Records already rejected by an earlier filter are skipped, so each record is
                    // tested only until its first rejection.
                    if (!matches[j])
                    {
                        matches[j] |= !fFilters[i].accept(fRecordlistModel.getValueAt(j, i));
                    }
                }
            }
        }

        // Numbers the visible records consecutively and gives hidden ones -1 in the reverse map.
        int targetIndex = 0;
        for (int i = 0; i < count; i++)
        {
            if (!matches[i])
            {
                reverseMap[i] = targetIndex++;
            }
            else
            {
                reverseMap[i] = -1;
            }
        }

        // Inverts the reverse map, so each view index holds the record that produced it.
        int[] fForwardMap = new int[targetIndex];
        for (int i = 0; i < count; i++)
        {
            if (reverseMap[i] != -1)
            {
                fForwardMap[reverseMap[i]] = i;
            }
        }

        // The map and the count are replaced together only after the new map is complete.
        fViewToUnderlying = fForwardMap;
        fViewRecordCount = targetIndex;
    }

    /************************************************************************
     *                     AbstractTableModel implementation
     ***********************************************************************/
    public Object getValueAt(int row, int col)
    {
        // Converts the view row to a record. A row past the filtered range reads as null and never
        // reaches the model.
        row = getUnderlyingRow(row);

        return (row != -1) ? fRecordlistModel.getValueAt(row, col) : null;
    }

    public void setValueAt(Object value, int row, int col)
    {
        // A single-cell edit goes through the same path as a bulk edit, so view-row mapping and
        // the editing observers both apply.
        setRecordValues(new int[] {row}, col, new Object[] {value});
    }

    /**
     * Columns are the model's fields taken directly, because filtering only removes rows.
     */
    public Class getColumnClass(int col)
    {
        return fRecordlistModel.getFieldClass(col);
    }

    public String getColumnName(int col)
    {
        return fRecordlistModel.getFieldName(col);
    }

    public int getRowCount()
    {
        return fViewRecordCount;
    }

    public int getColumnCount()
    {
        return fRecordlistModel.getFieldCount();
    }

    public boolean isCellEditable(int row, int col)
    {
        // Returns false whenever the wrapped model is not a record editor.
        return areRecordsEditable(new int[] {row}, col);
    }

    /************************************************************************
     *                     IRecordlistMutator implementation
     ***********************************************************************/

    public Object getSemaphore()
    {
        // Returns the wrapped model's semaphore object unchanged.
        return fRecordlistModel.getSemaphore();
    }

    /************************************************************************
     *                     IRecordlistListener implementation
     ***********************************************************************/

    public void recordlistChanged(RecordlistModelEvent e)
    {
        // Keeps the previous map so the code can tell whether the filter pass changed which
        // records are visible.
        int[] oldViewToUnderlying = fViewToUnderlying;
        applyFilters();

        boolean handled = false;

        // When the event names a field and the same records stay visible, only the rows showing
        // the listed records get cell updates in that column. Otherwise the whole table and the
        // combo box are told that their contents changed.
        if (e.getField() != -1 && Arrays.equals(oldViewToUnderlying, fViewToUnderlying))
        {
            // Despite the name, this holds the record indexes carried by the event.
            int[] fields = e.getRecords();

            for (int i = 0; i < fields.length; i++)
            {
                // The forward map is in ascending record order; a hidden record has no row.
                int row = Arrays.binarySearch(fViewToUnderlying, fields[i]);
                if (row >= 0)
                {
                    // Posted rather than fired directly so table listeners run on the Swing event
                    // thread. The row number is fixed when the task is posted.
                    SwingUtilities.invokeLater(new CellUpdater(row, e.getField()));
                }
            }

            handled = true;
        }

        if (!handled)
        {
            // A full refresh also notifies combo box listeners, because their list follows the
            // same filtered rows.
            SwingUtilities.invokeLater(fViewUpdater);
        }

    }

    /**
     * Carries one cell's row and column to the event thread.
     */
    private class CellUpdater implements Runnable
    {
        private int fRow;
        private int fCol;

        CellUpdater(int row, int col)
        {
            fRow = row;
            fCol = col;
        }

        public void run()
        {
            fireTableCellUpdated(fRow, fCol);
        }
    }

    private class ViewUpdater implements Runnable
    {
        public void run()
        {
            RecordlistTableModel.this.fireTableDataChanged();
            // Runs after the table event, so both views are told in the same task.
            fireComboBoxUpdated();
        }
    }

    //--------------------------------------------------------------------
    // ComboBoxModel implementation
    //--------------------------------------------------------------------
    public Object getSelectedItem()
    {
        return fComboBoxSelection;
    }

    public void setSelectedItem(Object item)
    {
        // The cast throws ClassCastException for an item that is not a String. Null is kept and
        // means no selection.
        fComboBoxSelection = (String)item;

        fireComboBoxUpdated();
    }

    public int getSize()
    {
        // The combo box lists the same filtered rows as the table.
        return this.getRowCount();
    }

    public Object getElementAt(int index)
    {
        // Each entry is the primary field value of a visible record, read through the view map.
        return getValueAt(index, fRecordlistModel.getPrimaryFieldIndex());
    }

    public void addListDataListener(ListDataListener l)
    {
        fComboBoxListDataListeners.add(l);
    }

    public void removeListDataListener(ListDataListener l)
    {
        fComboBoxListDataListeners.remove(l);
    }

    public int getPrimaryFieldIndex()
    {
        return fRecordlistModel.getPrimaryFieldIndex();
    }

    /**
     * Every listener receives a CONTENTS_CHANGED event that spans all rows. With an empty list the
     * range is 0 to 0 because of the max.
     */
    private void fireComboBoxUpdated()
    {
        Enumeration en = fComboBoxListDataListeners.elements();

        while (en.hasMoreElements())
        {
            ((ListDataListener) en.
                    nextElement()).contentsChanged(new ListDataEvent(this,
                                                                     ListDataEvent.CONTENTS_CHANGED,
                                                                     0,
                                                                     Math.max(0,
                                                                              getRowCount()-1)));
        }
    }

    //--------------------------------------------------------------------
    // IRecordDeleter
    //--------------------------------------------------------------------
    public void deleteRecords(int[] records)
    {
        ((IRecordDeleter)fRecordlistModel).deleteRecords(getUnderlyingRows(records), new DualDeletionObserver(fPrivateDeletionObserver, fDeletionObserver));
    }

    /**
     * Capability checks like this one guard the direct casts in the operation methods. Those casts
     * throw ClassCastException when the model lacks the interface, so check the capability before
     * calling the operation.
     */
    public boolean isRecordDeleter()
    {
        return (fRecordlistModel instanceof IRecordDeleter);
    }

    public boolean areRecordsDeletable(int[] records)
    {
        boolean rv = false;

        if (isRecordDeleter())
        {
            // The model judges the mapped records. A view row past the filtered range reaches it
            // as -1.
            rv = ((IRecordDeleter)fRecordlistModel).areRecordsDeletable(getUnderlyingRows(records));
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // IRecordCreator
    //--------------------------------------------------------------------
    public void createRecord()
    {
        ((IRecordCreator)fRecordlistModel).createRecord(new DualCreationObserver(fPrivateCreationObserver, fCreationObserver));
    }

    /**
     * Creation takes no rows, so it needs no view mapping.
     */
    public boolean isRecordCreator()
    {
        return (fRecordlistModel instanceof IRecordCreator);
    }
    
    //--------------------------------------------------------------------
    // IRecordlistRefresher
    //--------------------------------------------------------------------
    public void refresh()
    {
        ((IRecordlistRefresher)fRecordlistModel).refresh();
    }
    
    /**
     * refresh casts without checking, so this should be true before refresh is called.
     */
    public boolean isRefresher()
    {
        return (fRecordlistModel instanceof IRecordlistRefresher);
    }

    //--------------------------------------------------------------------
    // IRecordDuplicator
    //--------------------------------------------------------------------
    public void duplicateRecords(int[] records)
    {
        ((IRecordDuplicator)fRecordlistModel).duplicateRecords(getUnderlyingRows(records), new DualDuplicationObserver(fPrivateDuplicationObserver, fDuplicationObserver));
    }

    public boolean isRecordDuplicator()
    {
        return (fRecordlistModel instanceof IRecordDuplicator);
    }

    public boolean areRecordsDuplicatable(int[] records)
    {
        boolean rv = false;

        if (isRecordDuplicator())
        {
            // Uses the same mapping as the deletion check, so the answer is about the records
            // behind the selected view rows.
            rv = ((IRecordDuplicator)fRecordlistModel).areRecordsDuplicatable(getUnderlyingRows(records));
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // IRecordEditor
    //--------------------------------------------------------------------
    public boolean isRecordEditor()
    {
        return (fRecordlistModel instanceof IRecordEditor);
    }
    
    public boolean areRecordsEditable(int[] records, int field)
    {
        boolean rv = false;

        if (isRecordEditor())
        {
            // Editability is asked per field as well as per record, so one record can be editable
            // in one column and not in another.
            rv = ((IRecordEditor)fRecordlistModel).areRecordsEditable(getUnderlyingRows(records), field);
        }

        return rv;
    }

    /**
     * Values pair with records by position. The records are view rows and are mapped before the
     * model sees them.
     */
    public void setRecordValues(int[] records, int field, Object[] values)
    {
        ((IRecordEditor)fRecordlistModel).setRecordValues(getUnderlyingRows(records), field, values, new DualEditingObserver(fPrivateEditingObserver, fEditingObserver));
    }

    public String[] getEditingDescriptions()
    {
        // Returns a shared empty array for a model that cannot edit, so callers need no null
        // check.
        return isRecordEditor() ? ((IRecordEditor)fRecordlistModel).getEditingDescriptions() : ArrayUtils.EmptyObjects.STRING;
    }

    public int[] getEditableFields()
    {
        return isRecordEditor() ? ((IRecordEditor)fRecordlistModel).getEditableFields() : ArrayUtils.EmptyPrimitives.INT;
    }

    //--------------------------------------------------------------------
    // IRecordOpener
    //--------------------------------------------------------------------
    public void openRecords(int[] records)
    {
        ((IRecordOpener)fRecordlistModel).openRecords(getUnderlyingRows(records), new DualOpeningObserver(fPrivateOpeningObserver, fOpeningObserver));
    }

    public boolean isRecordOpener()
    {
        return (fRecordlistModel instanceof IRecordOpener);
    }

    /**
     * Returns false without consulting the model when the model cannot open records.
     */
    public boolean areRecordsOpenable(int[] records)
    {
        boolean rv = false;

        if (isRecordOpener())
        {
            rv = ((IRecordOpener)fRecordlistModel).areRecordsOpenable(getUnderlyingRows(records));
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // IRecordCopier / IRecordFieldCopier
    //--------------------------------------------------------------------
    public void copyRecords(int[] records)
    {
        ((IRecordCopier)fRecordlistModel).copyRecords(getUnderlyingRows(records), new DualCopyingObserver(fPrivateCopyingObserver, fCopyingObserver));
    }

    /**
     * Field-level copying is preferred. Without it, only the primary field can be copied, through
     * plain record copying, and any other field throws IllegalStateException. Example: with
     * primary field 0, asking for field 2 on a model without field copying throws.
     */
    public void copyRecords(int[] records, int fieldOfInterest)
    {
        if (isRecordFieldCopier())
        {
            ((IRecordFieldCopier)fRecordlistModel).copyRecords(getUnderlyingRows(records), fieldOfInterest, new DualCopyingObserver(fPrivateCopyingObserver, fCopyingObserver));
        }
        else
        {
            if (fieldOfInterest == getPrimaryFieldIndex())
            {
                ((IRecordCopier)fRecordlistModel).copyRecords(getUnderlyingRows(records), new DualCopyingObserver(fPrivateCopyingObserver, fCopyingObserver));
            }
            else
            {
                throw new IllegalStateException("Canot copy a non-prmary field");
            }
        }
    }

    public boolean isRecordCopier()
    {
        return (fRecordlistModel instanceof IRecordCopier);
    }

    public boolean isRecordFieldCopier()
    {
        return (fRecordlistModel instanceof IRecordFieldCopier);
    }


    /**
     * Checks only the record-copier capability, not field copying.
     */
    public boolean areRecordsCopyable(int[] records)
    {
        boolean rv = false;

        if (isRecordCopier())
        {
            rv = ((IRecordCopier)fRecordlistModel).areRecordsCopyable(getUnderlyingRows(records));
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // IRecordIconProvider
    //--------------------------------------------------------------------
    public boolean isRecordIconProvider()
    {
        return (fRecordlistModel instanceof IRecordIconProvider);
    }

    /**
     * Returns null when the model supplies no icons or when the view row is past the filtered
     * range.
     */
    public Icon getRecordIcon(int record)
    {
        Icon rv = null;

        if (isRecordIconProvider())
        {
            record = getUnderlyingRow(record);

            if (record != -1) rv = ((IRecordIconProvider)fRecordlistModel).getRecordIcon(record);
        }

        return rv;
    }

    public int getMaxIconHeight()
    {
        // -1 means no icon height is known, because the model supplies no icons.
        int rv = -1;

        if (isRecordIconProvider())
        {
            rv = ((IRecordIconProvider)fRecordlistModel).getMaxIconHeight();
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // Filtering
    //--------------------------------------------------------------------
    public void setFilter(IRecordFilter filter, int field)
    {
        // There is no range check, so a field outside the array throws
        // ArrayIndexOutOfBoundsException. Passing null removes that field's filter.
        fFilters[field] = filter;

        // Runs the same rebuild-and-notify path as a model change, so the table and the combo box
        // reflect the new filter.
        recordlistChanged(new RecordlistModelEvent());
    }

    public IRecordFilter getFilter(int field)
    {
        IRecordFilter rv = fFilters[field];

        if (rv == null)
        {
            // A null slot is reported as an accept-all constant filter, so callers never receive
            // null.
            rv = RecordFilterFactory.getConstantFilter(true);
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // Notification support methods
    //--------------------------------------------------------------------
    public void setDeletionObserver(IDeletionObserver observer)
    {
        fDeletionObserver = observer;
    }

    /**
     * Package-private, so only code in this package can install the observer that is told last on
     * completion.
     */
    void setPrivateDeletionObserver(IDeletionObserver observer)
    {
        fPrivateDeletionObserver = observer;
    }

    public void setDuplicationObserver(IDuplicationObserver observer)
    {
        fDuplicationObserver = observer;
    }

    void setPrivateDuplicationObserver(IDuplicationObserver observer)
    {
        fPrivateDuplicationObserver = observer;
    }

    public void setCreationObserver(ICreationObserver observer)
    {
        fCreationObserver = observer;
    }

    void setPrivateCreationObserver(ICreationObserver observer)
    {
        fPrivateCreationObserver = observer;
    }

    public void setOpeningObserver(IOpeningObserver observer)
    {
        fOpeningObserver = observer;
    }

    void setPrivateOpeningObserver(IOpeningObserver observer)
    {
        fPrivateOpeningObserver = observer;
    }

    public void setCopyingObserver(ICopyingObserver observer)
    {
        fCopyingObserver = observer;
    }

    void setPrivateCopyingObserver(ICopyingObserver observer)
    {
        fPrivateCopyingObserver = observer;
    }

    public void setEditingObserver(IEditingObserver observer)
    {
        fEditingObserver = observer;
    }

    void setPrivateEditingObserver(IEditingObserver observer)
    {
        fPrivateEditingObserver = observer;
    }

    /**
     * Joins the private (first) and the public (second) observer of one deletion; either one may
     * be null.
     */
    private static class DualDeletionObserver implements IDeletionObserver
    {
        private IDeletionObserver first;
        private IDeletionObserver second;

        DualDeletionObserver(IDeletionObserver one, IDeletionObserver two)
        {
            first = one;
            second = two;
        }

        public int deletionStarted(int[] records)
        {
            // Combines the start results by taking the larger one and counting an absent observer
            // as 0. For example, results 1 and 3 give 3, and no observers give 0.
            return Math.max(((first == null) ? 0 : first.deletionStarted(records)),
                            ((second == null) ? 0 : second.deletionStarted(records)));
        }

        public void deletionCompleted(int code, String errorMessage)
        {
            // Have next party up the chain take final notification first, then private observers
            if (second != null) second.deletionCompleted(code, errorMessage);
            if (first != null) first.deletionCompleted(code, errorMessage);
        }
    }

    private static class DualCreationObserver implements ICreationObserver
    {
        private ICreationObserver first;
        private ICreationObserver second;

        DualCreationObserver(ICreationObserver one, ICreationObserver two)
        {
            first = one;
            second = two;
        }

        public int creationStarted()
        {
            // Same max rule as deletion. Creation has no records to pass, so each observer is
            // called without arguments.
            return Math.max(((first == null) ? 0 : first.creationStarted()),
                            ((second == null) ? 0 : second.creationStarted()));
        }

        public void creationCompleted(int code, String errorMessage)
        {
            // Have next party up the chain take final notification first, then private observers
            if (second != null) second.creationCompleted(code, errorMessage);
            if (first != null) first.creationCompleted(code, errorMessage);
        }
    }

    private static class DualDuplicationObserver implements IDuplicationObserver
    {
        private IDuplicationObserver first;
        private IDuplicationObserver second;

        DualDuplicationObserver(IDuplicationObserver one, IDuplicationObserver two)
        {
            first = one;
            second = two;
        }

        public int duplicationStarted(int[] records)
        {
            // Both observers receive the same mapped record indexes that the model passed in.
            return Math.max(((first == null) ? 0 : first.duplicationStarted(records)),
                            ((second == null) ? 0 : second.duplicationStarted(records)));
        }

        public void duplicationCompleted(int code, String errorMessage)
        {
            // Have next party up the chain take final notification first, then private observers
            if (second != null) second.duplicationCompleted(code, errorMessage);
            if (first != null) first.duplicationCompleted(code, errorMessage);
        }
    }

    private static class DualOpeningObserver implements IOpeningObserver
    {
        private IOpeningObserver first;
        private IOpeningObserver second;

        DualOpeningObserver(IOpeningObserver one, IOpeningObserver two)
        {
            first = one;
            second = two;
        }

        public int openingStarted(int[] records)
        {
            // An observer that returns a negative value still gives 0 when the other observer is
            // absent, because absent counts as 0.
            return Math.max(((first == null) ? 0 : first.openingStarted(records)),
                            ((second == null) ? 0 : second.openingStarted(records)));
        }

        public void openingCompleted(int code, String errorMessage)
        {
            // Have next party up the chain take final notification first, then private observers
            if (second != null) second.openingCompleted(code, errorMessage);
            if (first != null) first.openingCompleted(code, errorMessage);
        }
    }

    private static class DualCopyingObserver implements ICopyingObserver
    {
        private ICopyingObserver first;
        private ICopyingObserver second;

        DualCopyingObserver(ICopyingObserver one, ICopyingObserver two)
        {
            first = one;
            second = two;
        }

        public int copyingStarted(int[] records)
        {
            // Both observers are always asked to start, even if the first returns a high value.
            return Math.max(((first == null) ? 0 : first.copyingStarted(records)),
                            ((second == null) ? 0 : second.copyingStarted(records)));
        }

        public void copyingCompleted(int code, String errorMessage)
        {
            // Have next party up the chain take final notification first, then private observers
            if (second != null) second.copyingCompleted(code, errorMessage);
            if (first != null) first.copyingCompleted(code, errorMessage);
        }
    }

    private static class DualEditingObserver implements IEditingObserver
    {
        private IEditingObserver first;
        private IEditingObserver second;

        DualEditingObserver(IEditingObserver one, IEditingObserver two)
        {
            first = one;
            second = two;
        }

        public int editingStarted(int[] records)
        {
            return Math.max(((first == null) ? 0 : first.editingStarted(records)),
                            ((second == null) ? 0 : second.editingStarted(records)));
        }

        public void editingCompleted(int code, String errorMessage)
        {
            // Same order as the other pairs: the public observer is told first, then the private
            // one.
            if (second != null) second.editingCompleted(code, errorMessage);
            if (first != null) first.editingCompleted(code, errorMessage);
        }
    }

    //--------------------------------------------------------------------
    // IGenericNameSupplier implementation
    //--------------------------------------------------------------------
    public String getGenericNameSingular()
    {
        // Both names are fixed at construction, so later name changes in the model are not picked
        // up.
        return fGenericNameSingular;
    }

    public String getGenericNamePlural()
    {
        return fGenericNamePlural;
    }

    //--------------------------------------------------------------------
    // PresortedTableModel implementation
    //--------------------------------------------------------------------
    public int getPresortedColumn()
    {
        // Passes through the model's presort field and direction so the table can show the order
        // the data already has.
        return fRecordlistModel.getPresortFieldIndex();
    }

    public int getPresortedDirection()
    {
        return fRecordlistModel.getPresortFieldOrder();
    }

    //--------------------------------------------------------------------
    // RestrictedSortTableModel implementation
    //--------------------------------------------------------------------
    public int[] getUnsortableColumns()
    {
        int[] rv;

        // A model without sort restrictions reports no unsortable columns, which is a shared empty
        // array.
        if (fRecordlistModel instanceof IRestrictedSortRecordlist)
        {
            rv = ((IRestrictedSortRecordlist)fRecordlistModel).getUnsortableFields();
        }
        else
        {
            rv = ArrayUtils.EmptyPrimitives.INT;
        }

        return rv;
    }

    //--------------------------------------------------------------------
    // IUndoManagerProvider implementation
    //--------------------------------------------------------------------
    public MUndoManager getUndoManager()
    {
        // Returns null when the wrapped model provides no undo manager.
        if (fRecordlistModel instanceof IUndoManagerProvider)
        {
            return ((IUndoManagerProvider)fRecordlistModel).getUndoManager();
        }

        return null;
    }
}
