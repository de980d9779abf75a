/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * The editor kit of the library: it makes the documents, the lexer, the formatter, the caret, the
 * UI and the actions for its content type. One shared instance per kit class answers for the
 * documents of that class. A pane on the kit gets the kit's BaseTextUI.
 */
public class BaseKit extends DefaultEditorKit {
    public static final String insertTabAction = "insert-tab";
    public static final String formatAction = "format";
    public static final String shiftLineLeftAction = "shift-line-left";
    public static final String shiftLineRightAction = "shift-line-right";

    private static final Map<Class, BaseKit> KITS = new HashMap<>();

    private Map<String, Action> fActionMap;

    /** The shared instance of the kit class, made with its no-argument constructor. */
    public static BaseKit getKit(Class kitClass) {
        synchronized (KITS) {
            BaseKit kit = KITS.get(kitClass);
            if (kit == null) {
                try {
                    java.lang.reflect.Constructor<?> c = kitClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    kit = (BaseKit) c.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make kit " + kitClass, e);
                }
                KITS.put(kitClass, kit);
            }
            return kit;
        }
    }

    public BaseKit() {
        synchronized (KITS) {
            KITS.putIfAbsent(getClass(), this);
        }
    }

    public String getContentType() {
        return "text/plain";
    }

    public Document createDefaultDocument() {
        return new BaseDocument(getClass(), true);
    }

    /** The lexer of the kit's documents; none here. */
    public Syntax createSyntax(Document doc) {
        return null;
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new SyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new Formatter(getClass());
    }

    public Caret createCaret() {
        return new BaseCaret();
    }

    protected EditorUI createEditorUI() {
        return new EditorUI();
    }

    protected BaseTextUI createTextUI() {
        return new BaseTextUI();
    }

    /** Gives the pane the kit's new text UI, whatever UI it had. */
    public void install(JEditorPane c) {
        super.install(c);
        c.setUI(createTextUI());
    }

    /** Called once for each new document of the kit, as the document is made. */
    protected void initDocument(BaseDocument doc) {
    }

    /** The kit's own actions; subclasses add theirs with TextAction.augmentList. */
    protected Action[] createActions() {
        return TextAction.augmentList(super.getActions(), new Action[] {
            new DefaultKeyTypedAction(),
            new InsertTabAction(),
            new InsertBreakAction(),
            new CutAction(),
            new CopyAction(),
            new PasteAction(false),
            new ForwardAction(forwardAction, false),
            new ForwardAction(selectionForwardAction, true),
            new BackwardAction(backwardAction, false),
            new BackwardAction(selectionBackwardAction, true),
            new UpAction(upAction, false),
            new UpAction(selectionUpAction, true),
            new DownAction(downAction, false),
            new DownAction(selectionDownAction, true),
            new ActionFactory.FormatAction(),
            new ActionFactory.ShiftLineAction(shiftLineLeftAction, false),
            new ActionFactory.ShiftLineAction(shiftLineRightAction, true),
        });
    }

    public final Action[] getActions() {
        return actionMap().values().toArray(new Action[0]);
    }

    private synchronized Map<String, Action> actionMap() {
        if (fActionMap == null) {
            fActionMap = new HashMap<>();
            for (Action a : createActions()) {
                fActionMap.put((String) a.getValue(Action.NAME), a);
            }
        }
        return fActionMap;
    }

    public Action getActionByName(String name) {
        return name == null ? null : actionMap().get(name);
    }

    /** Types the character of the key event at the caret, over the selection. */
    public static class DefaultKeyTypedAction extends BaseAction {
        public DefaultKeyTypedAction() {
            super(defaultKeyTypedAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || evt == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            String cmd = evt.getActionCommand();
            int mod = evt.getModifiers();
            if (cmd != null && cmd.length() > 0 && (mod & (ActionEvent.ALT_MASK | ActionEvent.CTRL_MASK)) == 0
                    && cmd.charAt(0) >= 0x20 && cmd.charAt(0) != 0x7F) {
                Caret caret = target.getCaret();
                try {
                    if (caret.getDot() != caret.getMark()) {
                        replaceSelection(target, caret.getDot(), caret, cmd, false);
                    } else {
                        insertString((BaseDocument) target.getDocument(), caret.getDot(), caret, cmd, false);
                    }
                } catch (BadLocationException e) {
                    target.getToolkit().beep();
                }
            }
        }

        /** Puts the typed text in at the caret, which the insert moves past it: one caret event a key. */
        protected void insertString(BaseDocument doc, int dotPos, Caret caret, String str, boolean overwrite)
                throws BadLocationException {
            doc.insertString(dotPos, str, null);
        }

        /** Puts the typed text in place of the selection. */
        protected void replaceSelection(JTextComponent target, int dotPos, Caret caret, String str, boolean overwrite)
                throws BadLocationException {
            target.replaceSelection(str);
        }
    }

    /**
     * Tab: with a selection the selected lines shift right; otherwise the formatter inserts what
     * brings the caret to the next tab stop.
     */
    public static class InsertTabAction extends BaseAction {
        public InsertTabAction() {
            super(insertTabAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = (BaseDocument) target.getDocument();
            Caret caret = target.getCaret();
            try {
                if (!shiftSelectedRows(target, doc, 1)) {
                    doc.getFormatter().insertTabString(doc, caret.getDot());
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    /**
     * Enter: the selection goes, then beforeBreak, a new line that the formatter indents, and
     * afterBreak with what beforeBreak gave, as one edit.
     */
    public static class InsertBreakAction extends BaseAction {
        public InsertBreakAction() {
            super(insertBreakAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = (BaseDocument) target.getDocument();
            doc.atomicLock();
            try {
                target.replaceSelection("");
                Caret caret = target.getCaret();
                Object cookie = beforeBreak(target, doc, caret);
                caret.setDot(doc.getFormatter().indentNewLine(doc, caret.getDot()));
                afterBreak(target, doc, caret, cookie);
            } finally {
                doc.atomicUnlock();
            }
        }

        /** Called before the line break goes in; what it gives is handed to afterBreak. */
        protected Object beforeBreak(JTextComponent target, BaseDocument doc, Caret caret) {
            return null;
        }

        /** Called after the line break went in and the new line was indented. */
        protected void afterBreak(JTextComponent target, BaseDocument doc, Caret caret, Object cookie) {
        }
    }

    /**
     * Shifts the selected rows by shiftCnt shift widths (a selection ending at a row start leaves
     * that row out); false when there is no selection.
     */
    static boolean shiftSelectedRows(JTextComponent target, BaseDocument doc, int shiftCnt) throws BadLocationException {
        Caret caret = target.getCaret();
        if (!caret.isSelectionVisible() || caret.getDot() == caret.getMark()) {
            return false;
        }
        int start = Math.min(caret.getDot(), caret.getMark());
        int end = Math.max(caret.getDot(), caret.getMark());
        if (end > start && Utilities.getRowStart(doc, end) == end) {
            end--;
        }
        doc.getFormatter().changeBlockIndent(doc, start, end, shiftCnt);
        return true;
    }

    public static class CutAction extends BaseAction {
        public CutAction() {
            super(cutAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                target.cut();
            }
        }
    }

    public static class CopyAction extends BaseAction {
        public CopyAction() {
            super(copyAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                target.copy();
            }
        }
    }

    public static class PasteAction extends BaseAction {
        private final boolean fFormat;

        public PasteAction(boolean formatted) {
            super(pasteAction);
            fFormat = formatted;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                int start = target.getSelectionStart();
                target.paste();
                if (fFormat && target.getDocument() instanceof BaseDocument) {
                    BaseDocument doc = (BaseDocument) target.getDocument();
                    try {
                        doc.getFormatter().reformat(doc, start, target.getCaretPosition());
                    } catch (BadLocationException e) {
                        target.getToolkit().beep();
                    }
                }
            }
        }
    }

    /** Moves the caret, or the selection's end with select, by one position or line. */
    private abstract static class MoveAction extends BaseAction {
        private final boolean fSelect;

        MoveAction(String name, boolean select) {
            super(name);
            fSelect = select;
        }

        abstract int target(JTextComponent c, int dot) throws BadLocationException;

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null) {
                return;
            }
            Caret caret = target.getCaret();
            try {
                int dot = target(target, caret.getDot());
                if (fSelect) {
                    caret.moveDot(dot);
                } else {
                    caret.setDot(dot);
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    public static class ForwardAction extends MoveAction {
        public ForwardAction(String name, boolean select) {
            super(name, select);
        }

        int target(JTextComponent c, int dot) {
            return Math.min(dot + 1, c.getDocument().getLength());
        }
    }

    public static class BackwardAction extends MoveAction {
        public BackwardAction(String name, boolean select) {
            super(name, select);
        }

        int target(JTextComponent c, int dot) {
            return Math.max(dot - 1, 0);
        }
    }

    /** The same column (or the line end) on the line above or below. */
    static int lineMove(JTextComponent c, int dot, int lines) {
        Element root = c.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(dot);
        int to = line + lines;
        if (to < 0 || to >= root.getElementCount()) {
            return dot;
        }
        int col = dot - root.getElement(line).getStartOffset();
        Element e = root.getElement(to);
        return Math.min(e.getStartOffset() + col, e.getEndOffset() - 1);
    }

    public static class UpAction extends MoveAction {
        public UpAction(String name, boolean select) {
            super(name, select);
        }

        int target(JTextComponent c, int dot) {
            return lineMove(c, dot, -1);
        }
    }

    public static class DownAction extends MoveAction {
        public DownAction(String name, boolean select) {
            super(name, select);
        }

        int target(JTextComponent c, int dot) {
            return lineMove(c, dot, 1);
        }
    }
}
