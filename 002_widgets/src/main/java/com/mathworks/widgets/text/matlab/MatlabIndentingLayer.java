/*
 * Walks the format range line by line, starting at the first non-white position of the start line,
 * and asks the format support to indent each line that is not inside a block comment. It stops
 * after the first line when the support is indent-only. Otherwise it steps to the next line's
 * first non-white position, or to the line start for a blank line, and stops once a line end or
 * the step past it has no token.
 */
package com.mathworks.widgets.text.matlab;

import javax.swing.text.Position;

import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * The smart indenting layer of a MatlabFormatter: indents each line being formatted by its
 * MatlabFormatSupport, passing over the lines inside block comments. In NONE style it indents
 * nothing.
 */
public abstract class MatlabIndentingLayer extends AbstractFormatLayer {

    protected MatlabIndentingLayer(String name) {
        super(name);
    }

    @Override
    protected abstract MatlabFormatSupport createFormatSupport(FormatWriter fw);

    public void format(FormatWriter fw) {
        if (((MatlabFormatter) fw.getFormatter()).isSimple()) {
            return;
        }
        MatlabFormatSupport fs = createFormatSupport(fw);
        FormatTokenPosition start = fs.getFormatStartPosition();
        FormatTokenPosition firstNonWhite = fs.findLineFirstNonWhitespace(start);
        FormatTokenPosition pos = firstNonWhite != null ? firstNonWhite : start;
        while (pos != null) {
            // A position with no token, such as one at the document end, is still indented; only
            // lines inside block comments are left as they are.
            if (pos.getToken() == null || !fs.isInsideBlockComment(pos.getToken())) {
                fs.indentLine(pos);
            }
            if (fs.isIndentOnly()) {
                return;
            }
            FormatTokenPosition lineEnd = fs.findLineEnd(pos);
            if (lineEnd == null || lineEnd.getToken() == null) {
                return;
            }
            FormatTokenPosition next = fs.getNextPosition(lineEnd, Position.Bias.Forward);
            // A next position equal to the line end means the step made no progress, and stopping
            // here keeps the loop from running forever.
            if (next == null || next.equals(lineEnd) || next.getToken() == null) {
                return;
            }
            firstNonWhite = fs.findLineFirstNonWhitespace(next);
            pos = firstNonWhite != null ? firstNonWhite : fs.findLineStart(next);
        }
    }
}
