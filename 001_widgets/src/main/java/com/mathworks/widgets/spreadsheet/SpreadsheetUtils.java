package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public final class SpreadsheetUtils
{
    /**
     * Loaded on the first getResource call and kept for later calls.
     */
    private static ResourceBundle sBundle;
    
    private SpreadsheetUtils() {}

    /**
     * Accesses the Spreadsheet resource bundle.
     * @param resource The key for the desired resource.
     * @return The value of the requested key.
     */
    static String getResource(String resource) {
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle("com.mathworks.widgets.spreadsheet.resources.RES_Spreadsheet");
        }
        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return sBundle.getString(resource);
    }

    /**
     * Is <code>newData</code> suitable value for paste data to the spreadsheet.  <code>newData</code> must be 2-D 
     * and all rows must be the same length.
     * @param newData paste data
     * @return <code>true</code> or <code>false</code>
     */
    public static boolean isValidPasteSource(Object[][] newData) {
        // False for null, no rows, a null or empty first row, any null row, or any row whose
        // length differs from the first. For example {{1,2},{3}} is false, and {{x}} is true.
        boolean nonRaggedRows = true;

        if (newData == null) {
            nonRaggedRows = false;
        }
        else {
            int rows = newData.length;
            if (rows == 0) {
                nonRaggedRows = false; // This is not a 2-D array.
            } else {
                Object[] firstRow = newData[0];
                if (firstRow == null) {
                    nonRaggedRows = false; // First row is null.
                } else {
                    int cols = firstRow.length;
                    if (cols == 0) {
                        nonRaggedRows = false; //Empty rows
                    } else {
                        // The loop does not stop early; once false, the flag never returns to
                        // true.
                        for (int i = 1; i < rows; ++i) {
                            Object[] row = newData[i];
                            if (row == null) {
                                nonRaggedRows = false; // We found a null row.
                            } else {
                                nonRaggedRows = nonRaggedRows && (row.length == cols);
                            }
                        }
                    }
                }
            }
        }

        return nonRaggedRows;
    }

    private static final char TAB = '\t';
    private static final char LF = '\n';
    private static final char CR = '\r';
    
    /**
     * Take a <code>String</code> containing tabbed-values separated with
     * <code>\t</code>'s and LFs into a semantically-equivlent 2-D
     * <code>String</code> array and return it.  The rows are terminated by LFs.
     * All the rows are filled with empty strings to reach the same length
     * as the longest row.  For example, given the following tabbed-value string:
     * <pre>
     * &quot;abc\td\te\tf\n1\t2\t3\n\n4\t5\n\n\n\t\t6\n\n&quot;
     * </pre>
     * The resulting array would look like:
     * <pre>
     * { { &quot;abc&quot;, &quot;d&quot;, &quot;e&quot;, &quot;f&quot; },
     *   { &quot;1&quot;, &quot;2&quot;, &quot;3&quot;, &quot;&quot; },
     *   { &quot;&quot;, &quot;&quot;, &quot;&quot;, &quot;&quot; },
     *   { &quot;4&quot;, &quot;5&quot;, &quot;&quot;, &quot;&quot; },
     *   { &quot;&quot;, &quot;&quot;, &quot;&quot;, &quot;&quot; },
     *   { &quot;&quot;, &quot;&quot;, &quot;&quot;, &quot;&quot; },
     *   { &quot;&quot;, &quot;&quot;, &quot;6&quot;, &quot;&quot; },
     *   { &quot;&quot;, &quot;&quot;, &quot;&quot;, &quot;&quot; }}
     * </pre>
     *
     * @param    values
     *            The tabbed-values <code>String</code> to be transformed to a
     *           2D <code>String</code> array.
     *           
     * @return     The resulting <code>String</code> array.
     */
    public static Object[][] tabbedValuesToArray(String values) {
        // values must not be null. String.indexOf treats the start index -1 as 0.
        List<Object> rows = new ArrayList<Object>();
        // With no LF and no CR, the whole string is one row, so "" gives a single empty row.
        if(values.indexOf(LF, -1) == -1 && values.indexOf(CR, -1) == -1) {
            rows.add(values);
        }
        else {
            int start = -1, newStart = -1;
            // The first row ends at the later of the first LF and the first CR. If only one of
            // them occurs, the row ends there.
            if(values.indexOf(LF, -1) > values.indexOf(CR, -1)) {
                newStart = values.indexOf(LF, -1);
            }
            else {
                newStart = values.indexOf(CR, -1);
            }
            rows.add(values.substring(0, newStart));
            // Later rows end at the next LF. A CR ends a row only once no LF follows the previous
            // terminator.
            while(newStart != -1) {
                start = newStart;
                newStart = values.indexOf(LF, newStart + 1);
                if(newStart != -1) { 
                    rows.add(values.substring(start + 1, newStart));
                }
                else {
                    newStart = values.indexOf(CR, start + 1);
                    if( newStart != -1)
                        rows.add(values.substring(start + 1, newStart));
                }
            }
            // A trailing terminator adds no empty row, and text after the last terminator becomes
            // the last row. For example "a\nb" gives "a","b", while "a\n" gives only "a".
            if(start != values.length() - 1) {
                rows.add(values.substring(start + 1));
            }
        }

        int rowCnt = rows.size();
        int hiColCnt = -1;
        int start,
            newStart;
        for (int i = 0; i < rowCnt; ++i) {
            List<Object> cols = new ArrayList<Object>();
            String row = (String)rows.get(i);
            start = -1;
            // A trailing tab adds an empty last cell. For example "a\t" gives "a","".
            newStart = row.indexOf(TAB, start);
            if (newStart == -1) { // There are no tabs separating the cells.
                cols.add(row);
            } else {
                cols.add(row.substring(0, newStart));
                while (newStart != -1) {
                    start = newStart;
                    newStart = row.indexOf(TAB, start + 1);
                    if (newStart == -1) { // We reached the last tab.
                        cols.add(row.substring(start + 1));
                    } else {
                        cols.add(row.substring(start + 1, newStart));
                    }
                }
            }

            // The list is reused: from here on each element is a list of cells, not a String.
            rows.set(i, cols);
            // Every row yields at least one cell, so hiColCnt is at least 1 and "" becomes {{""}}.
            hiColCnt = Math.max(cols.size(), hiColCnt);
        }

        Object[][] newArray = new Object[rowCnt][hiColCnt];
        for (int i = 0; i < rowCnt; ++i) {
            List<Object> rowList = (List)rows.get(i);
            int rowLen = rowList.size();
            for (int j = 0; j < hiColCnt; ++j) {
                if (j < rowLen) {
                    newArray[i][j] = rowList.get(j);
                }
                else { // All rows must be of the same length.
                    newArray[i][j] = "";
                }
            }
            rows.set(i, null); // remove the list - no longer need
        }

        return newArray;
    }
    
    /**
     * Replicates <code>data</code> to the size requested as long as the
     * requested size is a multiple of <code>data</code>.
     *
     * @param    data
     *                     the 2-D array of paste data
     * @param    rowsParam
     *                     the number of rows to which we're replicating
     * @param    columnsParam
     *                     the number of columns to which we're replicating
     *
     * @return     the created 2-D array with the requested dimensions
     */
    public static Object[][] replicateArrayToSize(Object[][] data, 
                                                  int rowsParam, 
                                                  int columnsParam) {
        
        // Invalid or ragged data gives null.
        if (!isValidPasteSource(data)) {
            return (Object[][])null;
        }

        if (rowsParam == 0 || columnsParam == 0) {
            return (Object[][])null;
        }

        // A 1x1 target returns data itself, whatever its size.
        if (rowsParam == 1 && columnsParam == 1) {
            return data;
        }

        int sourceRows = data.length;
        int sourceCols = data[0].length;

        int numTimesRowsRepeat = rowsParam / sourceRows;
        int numTimesColsRepeat = columnsParam / sourceCols;

        int rowModulo = rowsParam % sourceRows;
        int colModulo = columnsParam % sourceCols;
        // The target must be an exact multiple of the source in both directions. Otherwise data is
        // returned unchanged, not a copy. For example a 2x3 source fills 4x6 as 2x2 tiles, but a
        // 5x6 target returns the 2x3 source.
        if (rowModulo != 0 || colModulo != 0) {
            return data;
        }
        
        Object[][] newData = new Object[rowsParam][columnsParam];        
        
        for (int repRow = 0; repRow < numTimesRowsRepeat; repRow++) {
            for (int repCol = 0; repCol < numTimesColsRepeat; repCol++) {
                for (int row = 0; row < sourceRows; row++) {
                    for (int col = 0; col < sourceCols; col++) {
                        // Tile (repRow, repCol) starts at row repRow*sourceRows and column
                        // repCol*sourceCols. For example in a 2x3 source tile (1,1), cell [0][2]
                        // lands at [2][5].
                        newData[repRow*sourceRows + row][repCol*sourceCols + col] = data[row][col];
                    }
                }
            }
        }
        
        return newData;
    }
    
    /**
     * Take a 2-D string array and turn it into a <code>String</code>
     * containing tabbed-values that are separated with
     * <code>\t</code>'s and LFs in a semantically-equivlent manner.
     * The rows are terminated by LFs. For example, if:
     * <pre>
     * { { &quot;abc&quot;, &quot;d&quot;, &quot;e&quot;, &quot;f&quot;},
     *   { &quot;1&quot;, &quot;2&quot;, &quot;3&quot;},
     *   { &quot;4&quot;, &quot;&quot;},
     *   { &quot;&quot;, &quot;&quot;},
     *   { &quot;&quot;, &quot;&quot;, &quot;6&quot;},
     *   { &quot;&quot;, &quot;&quot;}}
     * </pre>
     * Then the resulting semantically-equivalent tabbed-values string would be:
     * <pre>
     * &quot;abc\td\te\tf\n1\t2\t3\n4\t\n\t\n\t\t6\n\t\n&quot;
     * </pre>
     * @param    value
     *                     The 2-D <code>String</code> array to be tranformed
     *                     to tabbed-values.
     * @return  The <code>String</code> containing the array transformed into
     *          tabbed-values.                     
     */
    public static String arrayToTabbedValues(Object[][] value) {
        // The capacity is only a hint of about 7 chars per cell, from the row count times the
        // first row's width; an empty array starts from 1.
        int arraySize = 1;
        if( value.length > 0 ) {
            arraySize = value.length;
            if( value[0].length > 0 ) {
                arraySize *= value[0].length;
            }
        }
        StringBuilder builder = new StringBuilder(arraySize * 7);
        for (int i = 0; i < value.length; ++i) {
            Object[] row = value[i];
            for (int j = 0; j < row.length; ++j) {
                Object s = row[j];
                // A null cell writes nothing, so it reads back as an empty string.
                if (s != null) {
                    builder.append(s);
                }
                if (j < (row.length - 1)) {
                    builder.append(TAB);
                }
            }
            // Every row, including the last, ends with LF and has no tab after its last cell.
            // tabbedValuesToArray drops that final LF, so the row count survives a round trip.
            builder.append(LF);
        }
        return builder.toString();
    }
    
    private static final int LENGTH_OF_ALPHABET = 'Z' - 'A' + 1;
    
    /**
     * Returns column header label for specified column number according to Excel spread sheet scheme.
     * Number 0 is associated with "A" label. 26 is associated with "AA" label and so on.
     * @param columnNumber column number to get label for.
     * @return label for specified column number.
     */
    public static String getExcelSchemeHeaderLabel(int columnNumber) {

        String label = "";
        // This is bijective base 26, so the -1 after dividing makes "A" follow "Z" as "AA". For
        // example 0 gives A, 25 gives Z, 26 gives AA, 701 gives ZZ and 702 gives AAA. A negative
        // number gives "".
        while (columnNumber >= 0) {
            label = (char)((char)(columnNumber % LENGTH_OF_ALPHABET) + 'A') + label;
            columnNumber = columnNumber / LENGTH_OF_ALPHABET - 1;
        }
        
        return label;
    }
    
    public static String getPasteDataMenuResource() {
        
        String resource;
        
        // Windows and Macintosh get the "pasteExcel" key; all other platforms get "pasteTabular".
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            resource = getResource("menu.pasteExcel");
        }
        else {
            resource = getResource("menu.pasteTabular");
        }
        
        return resource;
    }
 
    public static String getPasteDataToolTipResource() {
        
        String resource;
        
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            resource = getResource("tip.pasteExcel");
        }
        else {
            resource = getResource("tip.pasteTabular");
        }
        
        return resource;
    }
    
    /**
     * For a selected cell, true where the selection ends on that side. Only whole row and column
     * selection flags are checked. An unselected cell always gives false.
     */
    public static boolean selectionEdgeIntAbutsCellEdge(JTable table, int row, int column, int edge, boolean selected) {
        boolean result = false;

        if (selected) {
            switch (edge) {
                case SwingConstants.TOP:
                    result = row == 0 || !table.isRowSelected(row - 1); // Row above is not selected.
                    break;
                case SwingConstants.LEFT:
                    result = column == 0 || (column != 0 && !table.isColumnSelected(column - 1)); // Col on left is not selected.
                    break;
                case SwingConstants.BOTTOM:
                    // The last row and column count as edges because an index past the end reads
                    // as not selected.
                    result =  !table.isRowSelected(row + 1); // Row below is not selected.
                    break;
                case SwingConstants.RIGHT:
                    result = !table.isColumnSelected(column + 1); // Col on right is not selected.
                    break;
                // Only TOP, LEFT, BOTTOM and RIGHT are accepted.
                default:
                    throw new IllegalArgumentException("Invalid position argument.");
            }
        } else {
            result = false;
        }

        return result;
    }
    
    /** If the cell is not selected, but it is next to a selected cell, then it is adjacent to the selection edge of
     * that selected adjacent cell. A border is drawn on both sides of the shared edge. Therefore, a border must be
     * drawn on the corresponding side of this cell.<p>
     * For example, suppose on the third column we had a non-selected cell just above a selected cell.
     * We must draw, on the South edge of the non-selected cell, a border. This border should extend from the Western
     * edge of the selection edge to the Eastern edge of the selection edge, where the selection edge is defined to be the
     * boundary of the contiguous selected region. If cell above is selected and adjacent, then "shared" line between
     * cells will have a border on the north of the selected cell and south of the cell below it, which we will be drawing. <p>
     * If this method returns <code>true</code> then a border drawn on the edge specified by <code>edge</code>, will
     * extend one pixel more on each side than a border drawn on the same edge but disregarding the value this method returns.
     */
    public static boolean selectionEdgeExtAbutsCellEdge(JTable table, int row, int column, int edge, boolean selected) {

        boolean result = false;

        // For an unselected cell, true when the neighbour across that side lies in both a selected
        // row and a selected column. Selected cells always give false.
        if (!selected) {
            switch (edge) {
                case SwingConstants.TOP:                    
                    // row > 0 keeps isRowSelected from being asked about row -1; LEFT guards its
                    // column the same way.
                    result = row > 0 && table.isColumnSelected(column) && table.isRowSelected(row - 1); // Row above is selected.
                    break;
                case SwingConstants.LEFT:
                    result = column > 0 && table.isRowSelected(row) && table.isColumnSelected(column - 1); // Col on left is selected.
                    break;
                case SwingConstants.BOTTOM:
                    result =   table.isColumnSelected(column) && table.isRowSelected(row + 1); // Row below is selected.
                    break;
                case SwingConstants.RIGHT:
                    result = table.isRowSelected(row) && table.isColumnSelected(column + 1); // Col on right is selected.
                    break;
                default:
                    throw new IllegalArgumentException("Invalid position argument.");
            }
        }
        return result;
    }
}
