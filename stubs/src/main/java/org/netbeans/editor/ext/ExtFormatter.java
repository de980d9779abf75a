/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsChangeListener;
import org.netbeans.editor.Utilities;

/**
 * A formatter made of format layers: reformatting copies the whole lines into a FormatWriter,
 * lets each layer work on them in turn, and puts the result back. Without layers it formats as
 * Formatter does.
 */
public class ExtFormatter extends Formatter implements SettingsChangeListener {
    private final List<FormatLayer> fLayers = new ArrayList<>();

    public ExtFormatter(Class kitClass) {
        super(kitClass);
        initFormatLayers();
        Settings.addSettingsChangeListener(this);
    }

    /** Adds the formatter's layers; none here. */
    protected void initFormatLayers() {
    }

    public void addFormatLayer(FormatLayer layer) {
        fLayers.add(layer);
    }

    public boolean removeFormatLayer(String name) {
        return fLayers.removeIf(l -> l.getName().equals(name));
    }

    public Iterator<FormatLayer> getFormatLayerIterator() {
        return fLayers.iterator();
    }

    public void settingsChange(SettingsChangeEvent evt) {
    }

    private int format(BaseDocument doc, int startOffset, int endOffset, boolean indentOnly) throws BadLocationException {
        FormatWriter fw = new FormatWriter(this, doc, startOffset, endOffset, indentOnly);
        for (FormatLayer layer : new ArrayList<>(fLayers)) {
            layer.format(fw);
        }
        doc.atomicLock();
        try {
            return fw.close();
        } finally {
            doc.atomicUnlock();
        }
    }

    /**
     * The block to reformat after the text was typed at the caret, or null; this formatter has no
     * characters that reformat.
     */
    public int[] getReformatBlock(JTextComponent target, String typedText) {
        return null;
    }

    /** Reformats the lines between the offsets, or only indents them; returns the changed length. */
    public int reformat(BaseDocument doc, int startOffset, int endOffset, boolean indentOnly)
            throws BadLocationException, IOException {
        if (fLayers.isEmpty()) {
            return super.reformat(doc, startOffset, endOffset);
        }
        return endOffset - startOffset + format(doc, startOffset, endOffset, indentOnly);
    }

    public int reformat(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        if (fLayers.isEmpty()) {
            return super.reformat(doc, startOffset, endOffset);
        }
        return endOffset - startOffset + format(doc, startOffset, endOffset, false);
    }

    public int indentLine(Document doc, int offset) {
        if (fLayers.isEmpty()) {
            return super.indentLine(doc, offset);
        }
        BaseDocument bdoc = (BaseDocument) doc;
        try {
            format(bdoc, offset, offset, true);
            int nw = Utilities.getRowFirstNonWhite(bdoc, Utilities.getRowStart(bdoc, Math.min(offset, bdoc.getLength())));
            return nw == -1 ? Utilities.getRowEnd(bdoc, Math.min(offset, bdoc.getLength())) : nw;
        } catch (BadLocationException e) {
            return offset;
        }
    }
}
