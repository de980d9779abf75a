package com.mathworks.widgets.text;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseCaret;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * The caret of the MW editors. It knows whether its component has the focus, and matches
 * delimiters: after a closing delimiter is typed, or the caret moves next to one, the delimiter
 * that matches it is highlighted until the caret moves on, when the kit's settings ask for it.
 */
public class MWCaret extends BaseCaret {
    private static final String OPEN = "([{";
    private static final String CLOSE = ")]}";

    private boolean fInFocus;
    private boolean fSelFocusOverride;
    private boolean fDragAndDrop;
    private Object fMatchHighlight;
    private int fMatchOffset = -1;

    /** Whether the component has the focus, or its selection is to look as if it had. */
    public boolean isInFocus() {
        return fInFocus || fSelFocusOverride;
    }

    /** Shows the selection in its in-focus colors, with or without the focus. */
    public void setSelFocusOverride(boolean inFocus) {
        fSelFocusOverride = inFocus;
    }

    /** Whether the selected text may be dragged and dropped, in this caret's component. */
    public void setTextDragAndDropEnabled(boolean enabled) {
        fDragAndDrop = enabled;
        if (getComponent() != null) {
            getComponent().setDragEnabled(enabled);
        }
    }

    @Override
    public void install(JTextComponent c) {
        super.install(c);
        if (fDragAndDrop) {
            c.setDragEnabled(true);
        }
    }

    /** Whether the mouse event lies on the selected text of its text component. */
    public static boolean isClickInSelection(MouseEvent e) {
        JTextComponent c = (JTextComponent) e.getSource();
        int pos = c.viewToModel2D(e.getPoint());
        return c.getSelectionStart() < c.getSelectionEnd() && pos >= c.getSelectionStart() && pos < c.getSelectionEnd();
    }

    @Override
    public void focusGained(FocusEvent e) {
        fInFocus = true;
        super.focusGained(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        fInFocus = false;
        super.focusLost(e);
    }

    /** The offset of the delimiter now highlighted as the match, or -1. */
    public int getMatchOffset() {
        return fMatchOffset;
    }

    /** Matches the delimiter just typed at pos, when delimiter matching while typing is on. */
    public void doDelimiterMatch(char typedChar, int pos) {
        if (CLOSE.indexOf(typedChar) >= 0 && option(MWSettingsNames.MATCH_BRACE_KEY_OPTION)) {
            showMatch(pos);
        }
    }

    /**
     * Matches the delimiter before pos (or at pos), when matching on caret moves is on or when
     * forced.
     */
    public void updateMatchBrace(boolean force, int pos) {
        clearMatch();
        if (!force && !option(MWSettingsNames.MATCH_BRACE_ARROW_OPTION)) {
            return;
        }
        JTextComponent c = getComponent();
        try {
            if (pos > 0 && isDelimiter(c.getText(pos - 1, 1).charAt(0))) {
                showMatch(pos - 1);
            } else if (pos < c.getDocument().getLength() && isDelimiter(c.getText(pos, 1).charAt(0))) {
                showMatch(pos);
            }
        } catch (BadLocationException e) {
            // pos lies in the document
        }
    }

    private static boolean isDelimiter(char ch) {
        return OPEN.indexOf(ch) >= 0 || CLOSE.indexOf(ch) >= 0;
    }

    private boolean option(String name) {
        JTextComponent c = getComponent();
        Class kit = c == null ? null : Utilities.getKitClass(c);
        return kit != null && SettingsUtil.getBoolean(kit, name, false);
    }

    private void showMatch(int pos) {
        clearMatch();
        JTextComponent c = getComponent();
        int match = findMatch(c, pos);
        if (match < 0) {
            return;
        }
        try {
            fMatchHighlight = c.getHighlighter().addHighlight(match, match + 1,
                    new DefaultHighlighter.DefaultHighlightPainter(c.getSelectionColor()));
            fMatchOffset = match;
        } catch (BadLocationException e) {
            fMatchOffset = -1;
        }
    }

    private void clearMatch() {
        if (fMatchHighlight != null) {
            Highlighter h = getComponent().getHighlighter();
            if (h != null) {
                h.removeHighlight(fMatchHighlight);
            }
            fMatchHighlight = null;
        }
        fMatchOffset = -1;
    }

    /** The offset of the delimiter matching the one at pos: the kit's block matching, else a count of delimiters. */
    private static int findMatch(JTextComponent c, int pos) {
        try {
            BaseDocument doc = Utilities.getDocument(c);
            if (doc != null && doc.getSyntaxSupport() instanceof ExtSyntaxSupport) {
                int[] block = ((ExtSyntaxSupport) doc.getSyntaxSupport()).findMatchingBlock(pos, false);
                if (block != null) {
                    return block[0];
                }
            }
            String text = c.getDocument().getText(0, c.getDocument().getLength());
            char ch = text.charAt(pos);
            int open = OPEN.indexOf(ch);
            int close = CLOSE.indexOf(ch);
            char other = open >= 0 ? CLOSE.charAt(open) : OPEN.charAt(close);
            int step = open >= 0 ? 1 : -1;
            int depth = 0;
            for (int i = pos; i >= 0 && i < text.length(); i += step) {
                if (text.charAt(i) == ch) {
                    depth++;
                } else if (text.charAt(i) == other && --depth == 0) {
                    return i;
                }
            }
        } catch (BadLocationException e) {
            // pos lies in the document
        }
        return -1;
    }
}
