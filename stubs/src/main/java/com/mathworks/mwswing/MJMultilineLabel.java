/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/** A label whose text may run over several lines, broken where the text has line breaks. */
public class MJMultilineLabel extends JTextArea {
    public MJMultilineLabel(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }

    /** With wrap, long lines also break between words to fit the width. */
    public MJMultilineLabel(String text, boolean wrap) {
        this(text);
        setLineWrap(wrap);
        setWrapStyleWord(wrap);
    }
}
