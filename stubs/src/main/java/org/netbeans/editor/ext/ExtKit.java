/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Utilities;

/** The kit with the library's extended actions: popup menu, line comments. */
public class ExtKit extends BaseKit {
    public static final String buildPopupMenuAction = "build-popup-menu";
    public static final String commentAction = "comment";
    public static final String uncommentAction = "uncomment";

    protected Action[] createActions() {
        return TextAction.augmentList(super.createActions(), new Action[] {
            new ExtDefaultKeyTypedAction(),
            new BuildPopupMenuAction(),
        });
    }

    public static class ExtDefaultKeyTypedAction extends BaseKit.DefaultKeyTypedAction {
    }

    /** Shows the component's popup menu at the caret. */
    public static class BuildPopupMenuAction extends BaseAction {
        public BuildPopupMenuAction() {
            super(buildPopupMenuAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null) {
                return;
            }
            JPopupMenu menu = buildPopupMenu(target);
            if (menu != null && target.isShowing()) {
                try {
                    Rectangle r = target.modelToView(target.getCaretPosition());
                    menu.show(target, r == null ? 0 : r.x, r == null ? 0 : r.y + r.height);
                } catch (BadLocationException e) {
                    menu.show(target, 0, 0);
                }
            }
        }

        /** Cut, copy and paste of the component's kit. */
        protected JPopupMenu buildPopupMenu(JTextComponent target) {
            JPopupMenu menu = new JPopupMenu();
            BaseKit kit = Utilities.getKit(target);
            for (String name : new String[] {cutAction, copyAction, pasteAction}) {
                Action a = kit == null ? null : kit.getActionByName(name);
                if (a != null) {
                    JMenuItem item = menu.add(a);
                    item.setText(name);
                }
            }
            return menu;
        }
    }

    /** Puts the line comment string at the start of each selected line, or the caret's line. */
    public static class CommentAction extends BaseAction {
        private final String fLineCommentString;

        public CommentAction(String lineCommentString) {
            super(commentAction);
            fLineCommentString = lineCommentString;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            lines(target, (doc, row) -> doc.insertString(row, fLineCommentString, null));
        }
    }

    /** Takes the line comment string off the start of each selected line, or the caret's line. */
    public static class UncommentAction extends BaseAction {
        private final String fLineCommentString;

        public UncommentAction(String lineCommentString) {
            super(uncommentAction);
            fLineCommentString = lineCommentString;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            lines(target, (doc, row) -> {
                int n = fLineCommentString.length();
                if (row + n <= doc.getLength() && doc.getText(row, n).equals(fLineCommentString)) {
                    doc.remove(row, n);
                }
            });
        }
    }

    private interface RowEdit {
        void edit(BaseDocument doc, int rowStart) throws BadLocationException;
    }

    private static void lines(JTextComponent target, RowEdit edit) {
        if (target == null || !target.isEditable() || !target.isEnabled()) {
            return;
        }
        BaseDocument doc = (BaseDocument) target.getDocument();
        Caret caret = target.getCaret();
        doc.atomicLock();
        try {
            int start = Math.min(caret.getDot(), caret.getMark());
            int end = Math.max(caret.getDot(), caret.getMark());
            if (end > start && Utilities.getRowStart(doc, end) == end) {
                end--;
            }
            int first = Utilities.getLineOffset(doc, start);
            int last = Utilities.getLineOffset(doc, end);
            for (int i = first; i <= last; i++) {
                edit.edit(doc, Utilities.getRowStartFromLineOffset(doc, i));
            }
        } catch (BadLocationException e) {
            target.getToolkit().beep();
        } finally {
            doc.atomicUnlock();
        }
    }
}
