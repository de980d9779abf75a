/*
 * Wraps a CloseableEditor so that editing one column of a column pair shows the real editor and a
 * rendering of the other paired column inside one panel. Every CellEditor call except
 * getTableCellEditorComponent is passed straight to the wrapped editor, so values, listeners and
 * stop/cancel all act on it. For a paired column, getTableCellEditorComponent builds a null-layout
 * panel that sizes the real editor component in setBounds and paints a renderer behind it. For an
 * unpaired column, it returns the real component unchanged. A focus listener, added once, commits
 * or cancels the table's edit when the editor permanently loses focus.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellRenderer;

/**
 * Handles table editors if paired columns are being edited.
 * 
 */
final class PairingEditorWrapper implements CloseableEditor
{
    /**
     * The editor every call is delegated to; its component is the only child added to the
     * composite panel.
     */
    private final CloseableEditor fRealEditor;
    
    /**
     * Supplies the pair and renderer configuration and is the table the focus listener stops or
     * cancels editing on, independent of the JTable argument passed to
     * getTableCellEditorComponent.
     */
    private final GroupingTable<?> fTable;
    
    /**
     * Set to true after the first getTableCellEditorComponent call, so each wrapper adds the focus
     * listener at most once.
     */
    private boolean fAddedFocusListener = false;
    
    
    PairingEditorWrapper(final GroupingTable<?> table, CloseableEditor editor)
    {
        this.fTable = table;
        this.fRealEditor = editor;

        

        // DefaultCellEditor accepts a mouse event as a start of editing only when its click count
        // reaches this value, so no mouse click starts editing; non-mouse events are still
        // accepted by its isCellEditable.
        if (fRealEditor instanceof DefaultCellEditor) {

            ((DefaultCellEditor)fRealEditor).setClickCountToStart(Integer.MAX_VALUE);    
        }
    }
    
    /**
     * Return the text field contained within the editor component.
     */
    public JTextField getTextField()
    {
        // Assumes the wrapped editor is a DefaultCellEditor built around a JTextField; any other
        // editor makes these casts throw ClassCastException.
        return (JTextField) ((DefaultCellEditor)fRealEditor).getComponent();
    }

    /**
     * Returns a panel showing the editor for one column of a pair, with the unfocused renderer of
     * the other column of the pair drawn beside it. A focus listener is added once to the real
     * editor's component so that permanently losing focus commits the edit, or cancels it if it
     * cannot be committed.
     */
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column)
    {
        if (!fAddedFocusListener) { // Set up the focus forwarding
            fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column).addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(final FocusEvent e) {
                    // Temporary focus loss is ignored. If the table is still editing and
                    // stopCellEditing rejects the value, the edit is cancelled so the table does
                    // not stay in an edit that has lost focus.
                    if (!e.isTemporary() && fTable.isEditing() && !fTable.getCellEditor().stopCellEditing()) {
                        fTable.getCellEditor().cancelCellEditing();
                    }
                }
            });
            fAddedFocusListener = true;
        }

        // A null pair means the column is not part of a pair, and the real editor is used on its
        // own.
        final GroupingTablePair pair = fTable.getConfiguration().getPair(column);
        if (pair == null) {
            return fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column);

        }

        final boolean nestingIsInUse = fTable.getRowAt(row).getLoadedVerticalAttributeCount() > 0;

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weighty = nestingIsInUse ? 0 : 1;

        // When the second column of the pair has an editor, that column (column + 1) is edited and
        // the first column is only rendered; otherwise the given column is edited and column + 1
        // is only rendered.
        if (pair.getSecondColumn().getEditor() != null) {
            // The second column of the pair is editable: edit it, placed to the right of the
            // first column's rendering.
            final Component realComponent = fRealEditor.getTableCellEditorComponent(table, table.getValueAt(row, column + 1), isSelected, row, column + 1);

            // This renderer is used only for its preferred width, which sets how far right the
            // editor starts.
            final Component unfocusedRenderer = this.getUnfocusedRenderer(false, value, isSelected, row, column);

            // With a null layout, nothing positions the child, so setBounds places the editor each
            // time the panel is resized.
            MJPanel out = new MJPanel(null) {
                @Override
                public void setBounds(final int x,
                                      final int y,
                                      final int width,
                                      final int height) {
                    super.setBounds(x,
                                    y,
                                    width,
                                    height);
                    // Example: the panel is 300 wide and the renderer prefers 80, so the editor
                    // gets x = 80 and width 220, with its own preferred height.
                    realComponent.setBounds((int) unfocusedRenderer.getPreferredSize().getWidth(),
                                            0,
                                            getWidth() - (int) unfocusedRenderer.getPreferredSize().getWidth(),
                                            (int) realComponent.getPreferredSize().getHeight());
                }

                @Override
                public void paint(final Graphics g) {
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // The renderer is painted straight onto the panel's Graphics without being
                    // added as a child; paintChildren then draws the editor over it.
                    getUnfocusedRenderer(true, value, isSelected, row, column).paint(g);

                    this.paintChildren(g);
                }
            };

            out.add(realComponent);

            // The panel itself takes no keyboard focus, so focus goes to the real editor inside
            // it.
            out.setFocusable(false);
            return out;
        } else {

            final Component realComponent = fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
            final Component unfocusedRenderer = this.getUnfocusedRenderer(false, table.getValueAt(row, column + 1), isSelected, row, column + 1);

            MJPanel out = new MJPanel(null) {
                @Override
                public void setBounds(final int x, final int y, final int width, final int height) {
                    super.setBounds(x, y, width, height);
                    // Example: with a panel 300 wide and a partner renderer preferring 80, the
                    // editor sits at x = 0 with width 220, leaving the right-hand 80 pixels for
                    // the rendering.
                    realComponent.setBounds(0,
                                            0,
                                            getWidth() - (int) unfocusedRenderer.getPreferredSize().getWidth(),
                                            (int) realComponent.getPreferredSize().getHeight());
                }

                @Override
                public void paint(final Graphics g) {
                    // Filling the background first keeps earlier pixels from showing in the area
                    // the editor does not cover.
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    getUnfocusedRenderer(true, value, isSelected, row, column).paint(g);

                    this.paintChildren(g);
                }
            };

            out.add(realComponent);

            out.setFocusable(false);
            return out;
        }
    }
    
    public Object getCellEditorValue()
    {
        return fRealEditor.getCellEditorValue();
    }

    public boolean isCellEditable(final EventObject anEvent)
    {
        return fRealEditor.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(final EventObject anEvent)
    {
        return fRealEditor.shouldSelectCell(anEvent);
    }

    /**
     * Stop and cancel go to the wrapped editor, so listeners added through addCellEditorListener
     * receive its events.
     */
    public boolean stopCellEditing()
    {
        return fRealEditor.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        fRealEditor.cancelCellEditing();
    }

    public void addCellEditorListener(final CellEditorListener l)
    {
        fRealEditor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(final CellEditorListener l)
    {
        fRealEditor.removeCellEditorListener(l);
    }
    
    public void close()
    {
        fRealEditor.close();
    }
    
    /**
     * Looks up the renderer by visible column index; isInEditor picks which renderer variant the
     * column returns. A GroupingTableCellRenderer supplies its own unfocused component, and any
     * other renderer is called with hasFocus false.
     */
    private Component getUnfocusedRenderer(final boolean isInEditor,
                                           final Object value,
                                           final boolean isSelected,
                                           final int row,
                                           final int column)
    {
        final TableCellRenderer renderer = fTable.getConfiguration().getVisibleColumn(column).getCellRenderer(isInEditor);
        if (renderer instanceof GroupingTableCellRenderer) {
            return ((GroupingTableCellRenderer)renderer).getUnfocusedRenderer(fTable,
                                                                              value,
                                                                              isSelected,
                                                                              row,
                                                                              column);
        }
        else {
            // By default pass the flag which disables drawing the focus rect.
            return renderer.getTableCellRendererComponent(fTable,
                                                          value,
                                                          isSelected,
                                                          false,
                                                          row,
                                                          column);
        }
    }
}
