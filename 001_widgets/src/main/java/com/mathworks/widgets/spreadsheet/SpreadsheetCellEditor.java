package com.mathworks.widgets.spreadsheet;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The <code>SpreadsheetTable</code>'s cell editor delegate, which insures
 * that the value of the edited cell matches the value of the model when the
 * cell started the edit. I.e. that there is no wysiwyg anomoly, which might
 * otherwise exist when the user starts to create text with one
 * {@link com.mathworks.widgets.spreadsheet.format.Formatter} format style and
 * ends it with another format style.
 *
 * @see CellEditor
 * @see DefaultCellEditor
 */
public class SpreadsheetCellEditor extends DefaultCellEditor
{
    /**
     * When true, the editor starts from the formatted cell value (append); when false it is given
     * the formatted null instead of the value (overwrite).
     */
    private boolean fRequesterWasMouseEvent = false;
    /**
     * While true, isCellEditable leaves the edit mode alone; getTableCellEditorComponent clears it
     * again.
     */
    private boolean fRequesterLocked = false;
    /**
     * Created on the first editor request and bound to that table; cleared again by cleanup.
     */
    private SpreadsheetColor fSpreadsheetColor;
    private Formatter fFormat;

    /** A value which indicates that a cell edit is to append to the value of
     * the cell.
     * @see #lockNextEditMode(int)
     */
    public static final int APPEND = 1;

    /** A value which indicates that a cell edit is to overwrite the value of
     * the cell.
     * @see #lockNextEditMode(int)
     */
    public static final int OVERWRITE = 2;

    /**
     * The constructor expects 1 of 3 types of parameters:
     * <ol>
     * <li>a <code>JCheckBox</code></li>
     * <li>a <code>JComboBox</code></li>
     * <li>a <code>JTextField</code></li>
     * </ol>
     *
     * @see  #getComponent
     * @param    componentParam
     *                      A <code>{@link JCheckBox}</code>,
     *                      <code>{@link JComboBox}</code> or
     *                      <code>{@link JTextField}</code>.
     */
    public SpreadsheetCellEditor(JCheckBox componentParam) {
        super(componentParam);
        fFormat = FormatIdentifier.getDefaultInstance().getFormatter();
    }

    /**
     * @param componentParam A <code>JComboBox</code>.
     */
    public SpreadsheetCellEditor(JComboBox componentParam) {
        super(componentParam);
        fFormat = FormatIdentifier.getDefaultInstance().getFormatter();
    }

    /**
     * @param textParam A <code>JTextField</code>.
     */
    public SpreadsheetCellEditor(JTextField textParam) {
        this(textParam, null);
    }

    public SpreadsheetCellEditor(JTextField textParam, FormatIdentifier identifier) {
        super(textParam);
        // Without an identifier the default format is used.
        fFormat = (identifier != null ? identifier : FormatIdentifier.getDefaultInstance()).getFormatter();
    }

    /**
     * Records whether a mouse event started this edit, unless a requester has locked the mode with
     * lockNextEditMode.
     */
    @Override
    public boolean isCellEditable(EventObject eventParam) {
        if (!fRequesterLocked) {
            fRequesterWasMouseEvent = eventParam instanceof MouseEvent;
        }
        return super.isCellEditable(eventParam);
    }

    private void initSpreadsheetColor(JTable tableParam) {
        if (fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(tableParam);
            fSpreadsheetColor.registerColorInterests();
        }
    }

    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        fSpreadsheetColor = null;
    }

    /**
     * Unregisters the color interests; a later editor request registers them again.
     */
    public void cleanup() {
        cleanupSpreadsheetColor();
    }

    /**
     * Can be called by a requester to lock the next invocation mode of the
     * cell editor.
     *
     * @param    modeParam
     *          One of the APPEND or OVERWRITE constants of this class.
     * @see #APPEND
     * @see #OVERWRITE
     */
    void lockNextEditMode(int modeParam) {
        // Any value other than APPEND acts as OVERWRITE. The lock covers exactly one editor
        // request, whatever event type comes in between.
        fRequesterLocked = true;
        fRequesterWasMouseEvent = modeParam == APPEND;
    }

    private void releaseEditModeLock() {
        fRequesterLocked = false;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int column) {

        // Must run before fSpreadsheetColor is read for the selection border below.
        initSpreadsheetColor(table);

        // Only a mouse start or a locked APPEND keeps the current value; a key start edits from
        // the formatted null.
        String formattedString = fFormat.format(fRequesterWasMouseEvent ? value : null);

        JComponent component = (JComponent) getComponent();
        // Each border side is drawn only where the selection ends at this cell.
        if(isSelected) {
            component.setBorder(new SpreadsheetCellBorder(fSpreadsheetColor.getSelectionBorder(),
                                                          null,
                                                          SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, SwingConstants.TOP, isSelected),
                                                          SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, SwingConstants.LEFT, isSelected),
                                                          SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, SwingConstants.BOTTOM, isSelected),
                                                          SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, SwingConstants.RIGHT, isSelected)));
        }
        else {
            component.setBorder(null);
        }
        component.setFont(table.getFont());

        releaseEditModeLock();

        // The formatted string is passed, not the raw value, so the edit text begins as the
        // formatter shows it.
        return super.getTableCellEditorComponent(table, formattedString,
                                                 isSelected, row, column);
    }
}
