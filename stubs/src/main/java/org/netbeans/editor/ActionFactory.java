/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldUtilities;

/** Actions of the library that kits add or extend. */
public class ActionFactory {
    private ActionFactory() {
    }

    /**
     * Shifts the selected lines, or the caret's line, by one shift width right or left.
     */
    public static class ShiftLineAction extends BaseAction {
        private final boolean fRight;

        public ShiftLineAction(String name, boolean right) {
            super(name);
            fRight = right;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = Utilities.getDocument(target);
            Caret caret = target.getCaret();
            try {
                if (!BaseKit.shiftSelectedRows(target, doc, fRight ? 1 : -1)) {
                    doc.getFormatter().shiftLine(doc, caret.getDot(), fRight);
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    /** Reformats the selected rows, or the whole document without a selection. */
    public static class FormatAction extends BaseAction {
        public FormatAction() {
            super(BaseKit.formatAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = Utilities.getDocument(target);
            Caret caret = target.getCaret();
            int start = 0;
            int end = doc.getLength();
            if (caret.isSelectionVisible() && caret.getDot() != caret.getMark()) {
                start = Math.min(caret.getDot(), caret.getMark());
                end = Math.max(caret.getDot(), caret.getMark());
            }
            doc.atomicLock();
            try {
                doc.getFormatter().reformat(doc, start, end);
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                doc.atomicUnlock();
            }
        }
    }

    public static class CollapseAllFolds extends BaseAction {
        public CollapseAllFolds() {
            super("collapse-all-folds");
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                FoldUtilities.collapseAll(FoldHierarchy.get(target));
            }
        }
    }

    public static class ExpandAllFolds extends BaseAction {
        public ExpandAllFolds() {
            super("expand-all-folds");
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                FoldUtilities.expandAll(FoldHierarchy.get(target));
            }
        }
    }
}
