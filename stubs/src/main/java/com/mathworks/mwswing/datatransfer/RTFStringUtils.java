/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;

/** Rich text (RTF) from attributed lines, for the clipboard. */
public final class RTFStringUtils {
    private static final DataFlavor RTF = new DataFlavor("text/rtf; class=java.io.InputStream", "Rich Text");

    private RTFStringUtils() {
    }

    /**
     * RTF of the lines, each run in its foreground color and style; the first line starts
     * startToSkip characters in and the last ends at endStop characters.
     */
    public static String convertCharsToRTF(AttributedCharacterIterator[] lines, int startToSkip, int endStop, int numLines) {
        List<Color> colors = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        for (int l = 0; l < lines.length && l < numLines; l++) {
            AttributedCharacterIterator it = lines[l];
            int from = it.getBeginIndex() + (l == 0 ? startToSkip : 0);
            int to = l == numLines - 1 ? Math.min(it.getEndIndex(), it.getBeginIndex() + endStop) : it.getEndIndex();
            for (char c = it.setIndex(Math.min(from, it.getEndIndex())); it.getIndex() < to; c = it.next()) {
                Object fg = it.getAttribute(TextAttribute.FOREGROUND);
                Color color = fg instanceof Color ? (Color) fg : Color.black;
                if (!colors.contains(color)) {
                    colors.add(color);
                }
                boolean bold = TextAttribute.WEIGHT_BOLD.equals(it.getAttribute(TextAttribute.WEIGHT));
                body.append("{\\cf").append(colors.indexOf(color) + 1).append(bold ? "\\b " : " ");
                body.append(c == '\\' || c == '{' || c == '}' ? "\\" + c : c > 127 ? "\\u" + (int) c + "?" : String.valueOf(c));
                body.append('}');
            }
            if (l < numLines - 1) {
                body.append("\\par\n");
            }
        }
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi{\\colortbl ;");
        for (Color c : colors) {
            rtf.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen()).append("\\blue").append(c.getBlue()).append(';');
        }
        return rtf.append("}\n").append(body).append("}").toString();
    }

    public static Transferable getTransferable(final String rtf) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {RTF};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return RTF.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!RTF.equals(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return new ByteArrayInputStream(rtf.getBytes(StandardCharsets.US_ASCII));
            }
        };
    }
}
