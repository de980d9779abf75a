package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A syntax text pane's side of an incremental search: where the search starts, finding the text in
 * the pane's document, selecting a match, and ending the search.
 */
public class STPIncSearch {
    private final STPBaseInterface fPane;
    private int fStartDot;
    private int fStartMark;

    public STPIncSearch(STPBaseInterface pane) {
        fPane = pane;
    }

    /** Remembers the selection the search starts from. */
    public void startingIncSearch() {
        JTextComponent c = fPane.getActiveTextComponent();
        fStartDot = c.getCaret().getDot();
        fStartMark = c.getCaret().getMark();
    }

    /** The offset the search starts from: the start of the selection it began with. */
    public int getStartOffset() {
        return Math.min(fStartDot, fStartMark);
    }

    /**
     * The offset of the nearest occurrence of the text: forward, the first starting at or after
     * from; backward, the last starting at or before from; -1 when there is none.
     */
    public int find(String text, int from, boolean forward, boolean ignoreCase) {
        Document doc = fPane.getDocument();
        String content;
        try {
            content = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return -1;
        }
        int last = content.length() - text.length();
        int step = forward ? 1 : -1;
        for (int i = forward ? Math.max(0, from) : Math.min(from, last); i >= 0 && i <= last; i += step) {
            if (content.regionMatches(ignoreCase, i, text, 0, text.length())) {
                return i;
            }
        }
        return -1;
    }

    /** Selects a match and scrolls it into view. */
    public void select(int start, int end) {
        fPane.selectAndCenterIfNotVisible(start, end);
    }

    /** Ends the search; when revert, the selection goes back to where the search started. */
    public void searchDone(boolean revert) {
        if (revert) {
            JTextComponent c = fPane.getActiveTextComponent();
            c.getCaret().setDot(fStartMark);
            c.getCaret().moveDot(fStartDot);
        }
        fPane.endIncSearch();
    }
}
