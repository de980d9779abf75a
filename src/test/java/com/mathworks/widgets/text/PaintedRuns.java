package com.mathworks.widgets.text;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.PrintContainer;

/** The runs of a document as its kit's screen colorings and its draw layers paint them. */
public final class PaintedRuns {
    private PaintedRuns() {
    }

    /** Each run's text, followed by its color and its font style. */
    public static List<Object> of(BaseDocument doc) throws BadLocationException {
        List<Object> out = new ArrayList<>();
        doc.print(new PrintContainer() {
            public void add(char[] chars, Font font, Color foreColor, Color backColor) {
                out.add(new String(chars));
                out.add(foreColor);
                out.add(font.getStyle());
            }

            public void eol() {
            }

            public boolean initEmptyLines() {
                return false;
            }
        }, false, false, 0, doc.getLength());
        return out;
    }
}
