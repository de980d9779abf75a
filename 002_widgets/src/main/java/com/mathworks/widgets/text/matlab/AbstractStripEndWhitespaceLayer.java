package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * The layer of a MatlabFormatter that removes the whitespace at the end of each line being
 * reformatted; it does nothing when the formatter only indents.
 */
public abstract class AbstractStripEndWhitespaceLayer extends AbstractFormatLayer {

    protected AbstractStripEndWhitespaceLayer(String name) {
        super(name);
    }

    @Override
    protected abstract FormatSupport createFormatSupport(FormatWriter fw);

    public void format(FormatWriter fw) {
        FormatSupport fs = createFormatSupport(fw);
        if (fs.isIndentOnly()) {
            return;
        }
        FormatTokenPosition pos = fs.getFormatStartPosition();
        while (pos.getToken() != null) {
            FormatTokenPosition before = pos;
            pos = fs.isLineWhite(pos) ? fs.findLineEnd(pos) : fs.removeLineEndWhitespace(pos);
            if (pos.getToken() != null) {
                pos = fs.getNextPosition(pos);
            }
            if (before.equals(pos)) {
                return;
            }
        }
    }
}
