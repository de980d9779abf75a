/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public final class TextUtils {
    private TextUtils() {
    }

    /** The start and end offsets of the displayed line that holds the offset. */
    public static int[] getLineStartAndEnd(JTextComponent text, int offset) throws BadLocationException {
        return new int[]{Utilities.getRowStart(text, offset), Utilities.getRowEnd(text, offset)};
    }
}
