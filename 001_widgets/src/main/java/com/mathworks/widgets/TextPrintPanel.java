package com.mathworks.widgets;

import com.mathworks.widgets.text.EditorPrefsAccessor;

/** The print options of text, as the editor's print preferences store them. */
public class TextPrintPanel {
    private TextPrintPanel() {
    }

    /** Whether the options print the syntax in color. */
    public static boolean isColored(int printOptions) {
        return (printOptions & EditorPrefsAccessor.SYNTAX_COLOR) != 0;
    }

    /** Whether the options print the syntax in black and white with styles (bold, italic). */
    public static boolean isStylized(int printOptions) {
        return (printOptions & EditorPrefsAccessor.SYNTAX_BW) != 0;
    }
}
