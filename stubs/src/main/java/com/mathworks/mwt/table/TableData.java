/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rows of a table, each a map from column to value. Changes repaint the table. */
public class TableData {
    private final Table fTable;
    private final List<Map<Integer, Object>> fRows = new ArrayList<>();

    TableData(Table table) {
        fTable = table;
    }

    public int getRowCount() {
        return fRows.size();
    }

    /** Inserts count empty rows before row position. */
    public void addRows(int position, int count) {
        for (int i = 0; i < count; i++) {
            fRows.add(position, new HashMap<>());
        }
        fTable.dataChanged();
    }

    /** Removes count rows starting at row position. */
    public void removeRows(int position, int count) {
        fRows.subList(position, position + count).clear();
        fTable.dataChanged();
    }

    public void setData(int row, int column, Object value) {
        fRows.get(row).put(column, value);
        fTable.dataChanged();
    }

    public Object getData(int row, int column) {
        return fRows.get(row).get(column);
    }
}
