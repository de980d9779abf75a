/*
 * Builds the attributed lines to print from runs of text. add() appends a run's characters to the
 * current line and records its font and colors; eol() turns that line into an AttributedString and
 * starts a new one; getIterators() returns the finished lines. Text added after the last eol()
 * does not appear in getIterators().
 */
package com.mathworks.widgets.text.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.editor.PrintContainer;

/** Collects printed text as attributed lines, each run with its font and colors. */
public class TextPrintContainer implements PrintContainer {
    private final List<AttributedString> fLines = new ArrayList<AttributedString>();
    private final StringBuilder fLine = new StringBuilder();
    private final List<Object[]> fRuns = new ArrayList<Object[]>();

    public void add(char[] chars, Font font, Color foreColor, Color backColor) {
        // Each run is {start in the line, length, font, foreground, background}, with start set to
        // the line's length before the append: runs of 3 and 4 chars start at 0 and 3.
        fRuns.add(new Object[] {fLine.length(), chars.length, font, foreColor, backColor});
        fLine.append(chars);
    }

    public void eol() {
        AttributedString line = new AttributedString(fLine.toString());
        for (Object[] run : fRuns) {
            int start = (Integer) run[0];
            int end = start + (Integer) run[1];
            // Zero-length runs are skipped, because addAttribute throws IllegalArgumentException
            // on an empty range.
            if (end > start) {
                if (run[2] != null) {
                    line.addAttribute(TextAttribute.FONT, run[2], start, end);
                }
                if (run[3] != null) {
                    line.addAttribute(TextAttribute.FOREGROUND, run[3], start, end);
                }
                if (run[4] != null) {
                    line.addAttribute(TextAttribute.BACKGROUND, run[4], start, end);
                }
            }
        }
        fLines.add(line);
        // Clearing both buffers makes the next line's run starts count from 0 again.
        fLine.setLength(0);
        fRuns.clear();
    }

    public boolean initEmptyLines() {
        return true;
    }

    /** The lines collected so far. */
    public AttributedCharacterIterator[] getIterators() {
        // Each call makes new iterators over every line so far, so the caller can read each one
        // from its start.
        AttributedCharacterIterator[] its = new AttributedCharacterIterator[fLines.size()];
        for (int i = 0; i < its.length; i++) {
            its[i] = fLines.get(i).getIterator();
        }
        return its;
    }
}
