/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.Position;

import org.netbeans.editor.TokenItem;

/**
 * A place in the text a FormatWriter holds; it moves with the text as the format layers change
 * it. Its token is the one it lies in, or null at the end of the text.
 */
public final class FormatTokenPosition {
    private final FormatWriter fWriter;
    private final Position fPos;
    private final Position.Bias fBias;

    FormatTokenPosition(FormatWriter writer, Position pos, Position.Bias bias) {
        fWriter = writer;
        fPos = pos;
        fBias = bias;
    }

    /** Index in the writer's text. */
    int index() {
        return fPos.getOffset();
    }

    public TokenItem getToken() {
        return fWriter.tokenAt(index());
    }

    /** The position's offset within its token. */
    public int getOffset() {
        TokenItem t = getToken();
        return t == null ? 0 : index() - t.getOffset();
    }

    public Position.Bias getBias() {
        return fBias;
    }

    public boolean equals(Object o) {
        return o instanceof FormatTokenPosition && ((FormatTokenPosition) o).index() == index()
                && ((FormatTokenPosition) o).fWriter == fWriter;
    }

    public int hashCode() {
        return index();
    }

    public String toString() {
        return "FormatTokenPosition[" + index() + "]";
    }
}
