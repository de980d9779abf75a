package com.mathworks.widgets.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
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
 * that matches it is shown until the caret moves on, when the kit's settings ask for it. The kit's
 * match and mismatch settings, for typing and for caret moves, say how: the match highlighted,
 * underlined, in bold, or highlighted and scrolled into view (balance); a delimiter without a
 * match struck through in red, grayed, with a beep, or not at all.
 */
public class MWCaret extends BaseCaret {
    private static final String OPEN = "([{";
    private static final String CLOSE = ")]}";
    // The styles, as SyntaxTextPaneBase's DELIMITER_MATCH_* and DELIMITER_MISMATCH_* constants.
    private static final int UNDERLINE = 1;
    private static final int BALANCE = 2;
    private static final int BOLD = 3;
    private static final int BEEP = 4;
    private static final int STRIKETHROUGH = 5;
    private static final int GRAY = 7;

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
            showMatch(pos, MWSettingsNames.MATCH_BRACE_KEYPRESSED_ACTION, MWSettingsNames.MISMATCH_BRACE_KEYPRESSED_ACTION);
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
                showMatch(pos - 1, MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION);
            } else if (pos < c.getDocument().getLength() && isDelimiter(c.getText(pos, 1).charAt(0))) {
                showMatch(pos, MWSettingsNames.MATCH_BRACE_ARROW_ACTION, MWSettingsNames.MISMATCH_BRACE_ARROW_ACTION);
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

    private void showMatch(int pos, String matchStyle, String mismatchStyle) {
        clearMatch();
        JTextComponent c = getComponent();
        Class kit = Utilities.getKitClass(c);
        int match = findMatch(c, pos);
        int style = kit == null ? 0 : SettingsUtil.getInteger(kit, match < 0 ? mismatchStyle : matchStyle, 0);
        try {
            if (match < 0 && style == BEEP) {
                c.getToolkit().beep();
            } else if (match < 0 && (style == STRIKETHROUGH || style == GRAY)) {
                fMatchHighlight = c.getHighlighter().addHighlight(pos, pos + 1, new DelimiterPainter(style));
            } else if (match >= 0) {
                fMatchHighlight = c.getHighlighter().addHighlight(match, match + 1, new DelimiterPainter(style));
                fMatchOffset = match;
                if (style == BALANCE) {
                    c.scrollRectToVisible(c.modelToView(match));
                }
            }
        } catch (BadLocationException e) {
            fMatchOffset = -1;
        }
    }

    /** Paints a delimiter in its style: underlined, in bold, struck through in red, gray or highlighted. */
    private static final class DelimiterPainter implements Highlighter.HighlightPainter {
        private final int fStyle;

        DelimiterPainter(int style) {
            fStyle = style;
        }

        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
            try {
                Rectangle r = c.modelToView(p0);
                int width = c.modelToView(p1).x - r.x;
                g.setColor(fStyle == STRIKETHROUGH ? Color.red : fStyle == GRAY ? Color.lightGray
                    : fStyle == UNDERLINE || fStyle == BOLD ? c.getForeground() : c.getSelectionColor());
                if (fStyle == UNDERLINE) {
                    g.drawLine(r.x, r.y + r.height - 1, r.x + width, r.y + r.height - 1);
                } else if (fStyle == STRIKETHROUGH) {
                    g.drawLine(r.x, r.y + r.height / 2, r.x + width, r.y + r.height / 2);
                } else if (fStyle == BOLD) {
                    g.setFont(c.getFont().deriveFont(Font.BOLD));
                    g.drawString(c.getText(p0, 1), r.x, r.y + g.getFontMetrics().getAscent());
                } else {
                    g.fillRect(r.x, r.y, width, r.height);
                }
            } catch (BadLocationException e) {
                // the delimiter went with an edit; the caret's next move clears it
            }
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
