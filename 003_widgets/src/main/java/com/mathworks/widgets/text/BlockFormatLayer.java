package com.mathworks.widgets.text;

import javax.swing.text.Position;

import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Subclasses must return a BlockFormatSupport from createFormatSupport, or format fails with a
 * ClassCastException.
 */
public abstract class BlockFormatLayer extends AbstractFormatLayer {

    /** The layer name */
    public static final String sName = "block-indent-layer";
    
    public BlockFormatLayer() {
        super(sName);
    }

    /**
     * Get the format support from the format layer.
     * @param  formatWriter the FormatWriter that owns this layer.
     * @return The FormatSupport object, which will be a BlockFormatSupport.
     */
    @Override
    protected abstract FormatSupport createFormatSupport(FormatWriter formatWriter);

    /**
     * Change the indentation of the lines between the formatting start and
     * the end position.
     * @param writer The FormatWriter object which contains all the formatting
     * info.
     */
    public void format(FormatWriter writer)
    {
        try {
            BlockFormatSupport formatSupport =
                                    (BlockFormatSupport) createFormatSupport(writer);
            FormatTokenPosition startPos = formatSupport.getFormatStartPosition();
            // In indent-only mode, only the line at the start position is indented.
            if (formatSupport.isIndentOnly()) {
                formatSupport.indentLine(startPos);
                return;
            }

            while (startPos != null) {
                formatSupport.indentLine(startPos);
                FormatTokenPosition lineEnd = formatSupport.findLineEnd(startPos);
                // Stops when there is no line end or no token after it, which is the end of the
                // formatted text.
                if (lineEnd == null || lineEnd.getToken() == null) {
                    break;
                }
                FormatTokenPosition pos2 = formatSupport.getNextPosition(lineEnd,
                                                                  Position.Bias.Forward);
                // Stops when the position does not advance, which would otherwise loop forever on
                // the same line.
                if (pos2 == lineEnd || pos2 == null || pos2.getToken() == null) {
                    break;
                }

                // if the next line is not empty
                FormatTokenPosition nextLineStart = formatSupport.findLineFirstNonWhitespace(pos2);
                if (nextLineStart != null) {
                    startPos = nextLineStart;
                }
                else { // empty line, keep looking
                    // A line holding only whitespace gets no first non-whitespace position. Its
                    // start is used so the line is still indented.
                    startPos = formatSupport.findLineStart(pos2);
                }
            }
        } catch(IllegalStateException isex) { }
    }
}
