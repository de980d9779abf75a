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
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;

/** The kit with the library's extended actions: popup menu, line comments. */
public class ExtKit extends BaseKit {
    public static final String buildPopupMenuAction = "build-popup-menu";
    public static final String commentAction = "comment";
    public static final String uncommentAction = "uncomment";
    public static final String buildToolTipAction = "build-tool-tip";
    public static final String matchBraceAction = "match-brace";
    public static final String selectionMatchBraceAction = "selection-match-brace";

    /** Whether the kit's "code-folding-enable" setting is on. */
    public boolean isCodeFoldingEnabled() {
        return SettingsUtil.getBoolean(getClass(), "code-folding-enable", false);
    }

    /**
     * Only these two actions are added to the base kit's actions here, while the library's ExtKit
     * also registers others, such as the brace matching actions built from the names above.
     */
    protected Action[] createActions() {
        return TextAction.augmentList(super.createActions(), new Action[] {
            new ExtDefaultKeyTypedAction(),
            new BuildPopupMenuAction(),
        });
    }

    /** Typing that lets the kit reformat after the characters it types. */
    public static class ExtDefaultKeyTypedAction extends BaseKit.DefaultKeyTypedAction {
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            int length = target == null ? 0 : target.getDocument().getLength();
            super.actionPerformed(evt, target);
            if (target != null && target.getDocument().getLength() != length) {
                checkIndentHotChars(target, evt.getActionCommand());
            }
        }

        /** Called after the text was typed; kits reformat here. */
        protected void checkIndentHotChars(JTextComponent target, String typedText) {
        }
    }

    /** Builds the component's tooltip where the mouse rests; this library's has no text of its own. */
    public static class BuildToolTipAction extends BaseAction {
        public BuildToolTipAction() {
            super(buildToolTipAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            ExtEditorUI ui = target == null ? null : ExtUtilities.getExtEditorUI(target);
            if (ui != null && ui.getToolTipSupport() != null) {
                ui.getToolTipSupport().setToolTipText(null);
            }
        }
    }

    /** Moves the caret to the block matching the one before it, or selects up to it. */
    public static class MatchBraceAction extends BaseAction {
        private final boolean fSelect;

        public MatchBraceAction(String name, boolean select) {
            super(name);
            fSelect = select;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null) {
                return;
            }
            Caret caret = target.getCaret();
            int dot = caret.getDot();
            try {
                BaseDocument doc = (BaseDocument) target.getDocument();
                int[] block = dot > 0 ? ((ExtSyntaxSupport) doc.getSyntaxSupport()).findMatchingBlock(dot - 1, false) : null;
                if (block != null) {
                    if (fSelect) {
                        caret.moveDot(block[1]);
                    } else {
                        caret.setDot(block[1]);
                    }
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    /**
     * Deletes the character before the caret (or after it, for nextChar), or the selection; a
     * deleted character before the caret is reported to charBackspaced.
     */
    public static class ExtDeleteCharAction extends BaseAction {
        private final boolean fNextChar;

        public ExtDeleteCharAction(String name, boolean nextChar) {
            super(name);
            fNextChar = nextChar;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = (BaseDocument) target.getDocument();
            Caret caret = target.getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();
            try {
                if (dot != mark) {
                    doc.remove(Math.min(dot, mark), Math.abs(dot - mark));
                } else if (fNextChar && dot < doc.getLength()) {
                    doc.remove(dot, 1);
                } else if (!fNextChar && dot > 0) {
                    char ch = doc.getChars(dot - 1, 1)[0];
                    doc.remove(dot - 1, 1);
                    charBackspaced(doc, dot - 1, caret, ch);
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }

        /** Called after the character before the caret was deleted at dotPos. */
        protected void charBackspaced(BaseDocument doc, int dotPos, Caret caret, char ch) throws BadLocationException {
        }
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
            // The items here are always cut, copy and paste, each labelled with its action name,
            // whereas the library takes the menu's items from the kit's popup menu settings.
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

    /**
     * Turns the identifier at the caret into one with the prefix, such as "name" or "setName"
     * into "getName": a prefix of the group before an upper case letter goes, the first letter
     * of the rest becomes upper case.
     */
    public static class PrefixMakerAction extends BaseAction {
        private final String fPrefix;
        private final String[] fPrefixGroup;

        public PrefixMakerAction(String name, String prefix, String[] prefixGroup) {
            super(name);
            fPrefix = prefix;
            fPrefixGroup = prefixGroup;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable()) {
                return;
            }
            BaseDocument doc = (BaseDocument) target.getDocument();
            try {
                int dot = target.getCaretPosition();
                int start = Utilities.getWordStart(doc, dot);
                String word = Utilities.getWord(doc, dot);
                if (word == null || !Character.isJavaIdentifierStart(word.charAt(0))) {
                    return;
                }
                String rest = word;
                for (String p : fPrefixGroup) {
                    if (word.length() > p.length() && word.startsWith(p) && Character.isUpperCase(word.charAt(p.length()))) {
                        rest = word.substring(p.length());
                        break;
                    }
                }
                String made = fPrefix + Character.toUpperCase(rest.charAt(0)) + rest.substring(1);
                doc.atomicLock();
                try {
                    doc.remove(start, word.length());
                    doc.insertString(start, made, null);
                } finally {
                    doc.atomicUnlock();
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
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
