/*
 * Checks that RecordlistTableModel adapts a host's record list for a JTable and a JComboBox. Files
 * is the host: three records of name and size, with editable sizes and deletable records. The
 * model registers itself through addRecordlistListener, and Files keeps that listener so it can
 * report its own changes. An edit or delete goes from the table to the model and on to Files,
 * which changes fRecords and calls the listener back. The test then checks how filtering, sorting
 * and those callbacks map the model's filtered rows to record indexes.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.widgets.Gui;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordlistTableModelTest {
    /** The host's part: files with a name and a size; sizes can be edited, files deleted. */
    static class Files implements IRecordlistModel, IRecordEditor, IRecordDeleter {
        final List<Object[]> fRecords = new ArrayList<>(Arrays.asList(
                new Object[]{"a.m", 10}, new Object[]{"b.m", 2}, new Object[]{"c.m", 30}));
        final List<String> fEvents = new ArrayList<>();
        /**
         * The model's own listener, set when the model registers; the test also calls it directly
         * to simulate a change made by the host.
         */
        IRecordlistListener fListener;

        public int getRecordCount() { return fRecords.size(); }
        public int getFieldCount() { return 2; }
        public Object getValueAt(int record, int field) { return fRecords.get(record)[field]; }
        public Class getFieldClass(int field) { return field == 0 ? String.class : Integer.class; }
        public String getFieldName(int field) { return field == 0 ? "Name" : "Size"; }
        public int getPrimaryFieldIndex() { return 0; }
        public int getPresortFieldIndex() { return 0; }
        public int getPresortFieldOrder() { return 1; }
        public Object getSemaphore() { return this; }
        public void addRecordlistListener(IRecordlistListener listener) { fListener = listener; }

        /**
         * Only the size field is editable, so the name column must report cells as not editable.
         */
        public boolean areRecordsEditable(int[] records, int field) { return field == 1; }
        /**
         * Reports start and completion to the observer, then notifies the model, which is what
         * makes it refresh the edited row.
         */
        public void setRecordValues(int[] records, int field, Object[] values, IEditingObserver observer) {
            observer.editingStarted(records);
            for (int i = 0; i < records.length; i++) {
                fRecords.get(records[i])[field] = values[i];
            }
            fEvents.add("set " + Arrays.toString(records));
            // Code 0 with no error message; the test's observer logs it as "completed 0".
            observer.editingCompleted(0, null);
            fListener.recordlistChanged(new RecordlistModelEvent(records, field));
        }
        public String[] getEditingDescriptions() { return new String[]{"size"}; }
        public int[] getEditableFields() { return new int[]{1}; }

        public void deleteRecords(int[] records, IDeletionObserver observer) {
            // Removes from the highest index down so earlier removals don't shift later ones: with
            // [0, 2] ascending, index 2 would be out of range after the first removal. The loop
            // relies on the indexes arriving in ascending order.
            for (int i = records.length - 1; i >= 0; i--) {
                fRecords.remove(records[i]);
            }
            // An event with no records or field, sent after records are removed.
            fListener.recordlistChanged(new RecordlistModelEvent());
        }
        public boolean areRecordsDeletable(int[] records) { return true; }
    }

    @Test
    public void showsFiltersEditsAndDeletesTheRecords() throws Exception {
        Files files = new Files();
        RecordlistTableModel model = new RecordlistTableModel(files);
        JTable table = Gui.onEdt(() -> new JTable(model));
        Gui.onEdt(() -> {
            table.setAutoCreateRowSorter(true);
            // Sorts the view by name, so view rows and model rows can differ.
            table.getRowSorter().toggleSortOrder(0);
        });
        List<String> updated = new ArrayList<>();
        // Logs each table-model event as "firstRow,column" to show which row index the model
        // reports.
        model.addTableModelListener(e -> updated.add(e.getFirstRow() + "," + e.getColumn()));
        JComboBox<?> combo = Gui.onEdt(() -> new JComboBox<>(model));

        assertEquals(3, (int) Gui.onEdt(() -> table.getRowCount()));
        assertEquals("Size", Gui.onEdt(() -> table.getColumnName(1)));
        // The combo box uses the same model; item 1 is "b.m", the name of record 1.
        assertEquals("b.m", Gui.onEdt(() -> combo.getItemAt(1)));
        assertEquals("record", model.getGenericNameSingular());

        // Only sizes above 5 pass the filter on field 1, which hides "b.m" (2): the rows become
        // a.m and c.m, so row 1 shows c.m.
        model.setFilter(value -> (Integer) value > 5, 1);
        Gui.flush();
        updated.clear();
        assertEquals(2, (int) Gui.onEdt(() -> table.getRowCount()));
        assertEquals("c.m", Gui.onEdt(() -> table.getValueAt(1, 0)));
        assertFalse(model.isCellEditable(1, 0));
        assertTrue(model.isCellEditable(1, 1));

        List<String> done = new ArrayList<>();
        model.setEditingObserver(new IEditingObserver() {
            public int editingStarted(int[] records) { return 0; }
            public void editingCompleted(int code, String errorMessage) { done.add("completed " + code); }
        });
        // Row 1 is c.m, record 2; the host sees "set [2]", but the model's update event names row
        // 1, its filtered index.
        Gui.onEdt(() -> table.setValueAt(40, 1, 1));
        Gui.flush();
        assertEquals(Arrays.asList("set [2]"), files.fEvents);
        assertEquals(Arrays.asList("completed 0"), done);
        assertEquals(40, Gui.onEdt(() -> table.getValueAt(1, 1)));
        assertEquals(Arrays.asList("1,1"), updated);

        // Deleting the selected row deletes the record it shows.
        Gui.onEdt(() -> table.setRowSelectionInterval(1, 1));
        // convertRowIndexToModel undoes the view sort, and the model maps its filtered row to
        // record 2, so c.m is the record deleted.
        Gui.onEdt(() -> model.deleteRecords(new int[]{table.convertRowIndexToModel(table.getSelectedRow())}));
        Gui.flush();
        assertEquals(2, files.fRecords.size());
        assertEquals("b.m", files.fRecords.get(1)[0]);
        // b.m is still filtered out, so only a.m shows.
        assertEquals(1, (int) Gui.onEdt(() -> table.getRowCount()));

        // A host's change that lets a hidden record through the filter shows it.
        files.fRecords.get(1)[1] = 20;
        files.fListener.recordlistChanged(new RecordlistModelEvent(new int[]{1}, 1));
        Gui.flush();
        assertEquals(2, (int) Gui.onEdt(() -> table.getRowCount()));
        assertEquals("b.m", Gui.onEdt(() -> table.getValueAt(1, 0)));

        // A null filter makes getFilter return one that accepts any value, so both records show.
        model.setFilter(null, 1);
        assertEquals(2, model.getRowCount());
        assertTrue(model.getFilter(1).accept(-1));
    }
}
