package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.widgets.text.STPBaseInterface;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

/** Renames the instances of a variable in a pane's text. */
public final class VariableRenameUtils {
    private VariableRenameUtils() {
    }

    /**
     * Gives every other instance of the variable that still holds its old name the variable's
     * text, as one edit.
     */
    public static void renameAllTo(STPBaseInterface pane, Variable variable) {
        String oldName = variable.getOldName();
        String newName = variable.getText();
        if (oldName.equals(newName)) {
            return;
        }
        pane.startBlockEdit();
        try {
            for (Position instance : variable.getOtherInstances()) {
                int offset = instance.getOffset();
                if (VariableHighlightUtils.variableExists(pane, offset, oldName)) {
                    // The new name goes in after the old one, which then goes: the instance's
                    // position stays at its start (text inserted at a position moves it).
                    pane.insert(offset + oldName.length(), newName);
                    pane.getDocument().remove(offset, oldName.length());
                }
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException("An instance found in the text could not be renamed", e);
        } finally {
            pane.endBlockEdit();
        }
    }
}
