/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class MJComboBox extends JComboBox {
    public MJComboBox(Object[] items) {
        super(items);
    }

    public MJComboBox(ComboBoxModel model) {
        super(model);
    }

    /** The width of the editor of an editable combo box, in characters. */
    public void setEditorColumnCount(int columns) {
        if (getEditor().getEditorComponent() instanceof JTextField) {
            ((JTextField) getEditor().getEditorComponent()).setColumns(columns);
        }
    }
}
