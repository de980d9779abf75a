/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The document of the editor kits: plain text in lines, with the kit class whose settings,
 * formatter and lexer it uses, draw layers, and edits grouped under the atomic lock.
 */
public class BaseDocument extends PlainDocument {
    /** Property holding the line separator that read() found and write() writes. */
    public static final String READ_LINE_SEPARATOR_PROP = "__EndOfLine__";

    private final Class fKitClass;
    final DrawLayerList fLayers = new DrawLayerList();
    final Map<String, MarkChain> fChains = new HashMap<>();
    private final Map<String, List<MarkFactory.DrawMark>> fDrawMarks = new HashMap<>();
    boolean fUndoMergeReset;
    private SyntaxSupport fSyntaxSupport;
    private int fAtomicDepth;
    private CompoundEdit fAtomicEdit;

    public BaseDocument(Class kitClass, boolean addToRegistry) {
        fKitClass = kitClass;
        putProperty("line-batch-size", Integer.valueOf(SettingsUtil.getInteger(kitClass, "line-batch-size", 20)));
        putProperty(READ_LINE_SEPARATOR_PROP, "\n");
        BaseKit.getKit(kitClass).initDocument(this);
    }

    public Class getKitClass() {
        return fKitClass;
    }

    public Formatter getFormatter() {
        return Formatter.getFormatter(fKitClass);
    }

    public SyntaxSupport getSyntaxSupport() {
        if (fSyntaxSupport == null) {
            fSyntaxSupport = BaseKit.getKit(fKitClass).createSyntaxSupport(this);
        }
        return fSyntaxSupport;
    }

    /** A lexer for this document's text, from its kit. */
    public Syntax getFreeSyntax() {
        return BaseKit.getKit(fKitClass).createSyntax(this);
    }

    public int getTabSize() {
        return SettingsUtil.getInteger(fKitClass, SettingsNames.TAB_SIZE, 8);
    }

    public int getShiftWidth() {
        return SettingsUtil.getInteger(fKitClass, SettingsNames.SHIFT_WIDTH,
                SettingsUtil.getInteger(fKitClass, SettingsNames.SPACES_PER_TAB, 4));
    }

    // ---- editing ----

    /** The event each change fires; subclasses give their own kind. */
    protected BaseDocumentEvent createDocumentEvent(int offset, int length, DocumentEvent.EventType type) {
        return new BaseDocumentEvent(this, offset, length, type);
    }

    /** The edit to compare when an edit is to take in the one before it. */
    protected UndoableEdit getEditDelegate(UndoableEdit ede) {
        return ede;
    }

    public void insertString(int offset, String text, AttributeSet attrs) throws BadLocationException {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (offset < 0 || offset > getLength()) {
            throw new BadLocationException("Invalid insert", offset);
        }
        writeLock();
        try {
            UndoableEdit u = getContent().insertString(offset, text);
            BaseDocumentEvent e = createDocumentEvent(offset, text.length(), DocumentEvent.EventType.INSERT);
            e.fText = text;
            if (u != null) {
                e.addEdit(u);
            }
            insertUpdate(e, attrs);
            e.end();
            fireInsertUpdate(e);
            if (u != null) {
                fireUndoableEditUpdate(new UndoableEditEvent(this, e));
            }
            updateSyntaxTokens(offset, offset + text.length());
        } finally {
            writeUnlock();
        }
    }

    public void remove(int offset, int length) throws BadLocationException {
        if (length <= 0) {
            return;
        }
        if (offset < 0 || offset + length > getLength()) {
            throw new BadLocationException("Invalid remove", offset);
        }
        writeLock();
        try {
            BaseDocumentEvent e = createDocumentEvent(offset, length, DocumentEvent.EventType.REMOVE);
            e.fText = getText(offset, length);
            removeUpdate(e);
            UndoableEdit u = getContent().remove(offset, length);
            if (u != null) {
                e.addEdit(u);
            }
            postRemoveUpdate(e);
            e.end();
            fireRemoveUpdate(e);
            if (u != null) {
                fireUndoableEditUpdate(new UndoableEditEvent(this, e));
            }
            updateSyntaxTokens(offset, offset);
        } finally {
            writeUnlock();
        }
    }

    /** Hands the edit itself to the listeners, so that an edit can take in the one before it. */
    /** Tells the SyntaxUpdateTokens property of the tokens of the rows between the offsets. */
    private void updateSyntaxTokens(int startOffset, int endOffset) throws BadLocationException {
        Object listener = getProperty(SyntaxUpdateTokens.class);
        if (listener instanceof SyntaxUpdateTokens) {
            SyntaxUpdateTokens sut = (SyntaxUpdateTokens) listener;
            sut.syntaxUpdateStart();
            int start = Utilities.getRowStart(this, startOffset);
            int end = Utilities.getRowEnd(this, endOffset);
            for (DrawEngine.Tok t : DrawEngine.lex(this, start, end)) {
                sut.syntaxUpdateToken(t.id, t.path, t.offset, t.length);
            }
            sut.syntaxUpdateEnd();
        }
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (fAtomicEdit != null) {
            fAtomicEdit.addEdit(e.getEdit());
        } else {
            for (UndoableEditListener l : getUndoableEditListeners()) {
                l.undoableEditHappened(e);
            }
        }
    }

    /** The inserted draw marks of the layer of that name. */
    synchronized List<MarkFactory.DrawMark> drawMarks(String layerName) {
        return fDrawMarks.computeIfAbsent(layerName, name -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** The next edit starts an undo step of its own, whatever the edit before it was. */
    public void resetUndoMerge() {
        fUndoMergeReset = true;
    }

    /** Locks the document for a group of changes that undo as one. Locks nest. */
    public void atomicLock() {
        writeLock();
        if (fAtomicDepth++ == 0) {
            fAtomicEdit = new CompoundEdit();
        }
    }

    /** Whether a group of changes is under way. */
    public boolean isAtomicLock() {
        return fAtomicDepth > 0;
    }

    public void atomicUnlock() {
        try {
            if (--fAtomicDepth == 0) {
                CompoundEdit edit = fAtomicEdit;
                fAtomicEdit = null;
                edit.end();
                if (edit.canUndo()) {
                    fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
                }
            }
        } finally {
            writeUnlock();
        }
    }

    public void render(Runnable r) {
        readLock();
        try {
            r.run();
        } finally {
            readUnlock();
        }
    }

    public char[] getChars(int offset, int length) throws BadLocationException {
        return getText(offset, length).toCharArray();
    }

    /** Reads text at the position; the line separator found is kept in READ_LINE_SEPARATOR_PROP. */
    public void read(Reader reader, int pos) throws IOException, BadLocationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) != -1; ) {
            sb.append(buf, 0, n);
        }
        String text = sb.toString();
        String sep = text.contains("\r\n") ? "\r\n" : text.indexOf('\r') >= 0 ? "\r" : text.indexOf('\n') >= 0 ? "\n" : null;
        if (sep != null) {
            putProperty(READ_LINE_SEPARATOR_PROP, sep);
        }
        insertString(pos, text.replace("\r\n", "\n").replace('\r', '\n'), null);
    }

    /** Writes the text with the line separator of READ_LINE_SEPARATOR_PROP. */
    public void write(Writer writer, int pos, int len) throws IOException, BadLocationException {
        Object sep = getProperty(READ_LINE_SEPARATOR_PROP);
        String text = getText(pos, len);
        writer.write(sep instanceof String ? text.replace("\n", (String) sep) : text);
        writer.flush();
    }

    // ---- searching ----

    /**
     * Where the finder stops, searching from startPos to limitPos (-1: the end of the text); when
     * limitPos is below startPos the search runs backwards from the character before startPos.
     * -1 when it does not stop.
     */
    public int find(Finder finder, int startPos, int limitPos) throws BadLocationException {
        finder.reset();
        int limit = limitPos == -1 ? getLength() : limitPos;
        char[] text = getChars(0, getLength());
        if (limit >= startPos) {
            for (int i = startPos; i < limit; i++) {
                if (finder.isFound(text[i])) {
                    return i;
                }
            }
        } else {
            for (int i = startPos - 1; i >= limit; i--) {
                if (finder.isFound(text[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Gives the range from startOffset to endOffset (-1: the end of the text; below startOffset:
     * backwards) to the processor as one batch and returns what it returns.
     */
    public int processText(TextBatchProcessor processor, int startOffset, int endOffset) throws BadLocationException {
        return processor.processTextBatch(this, startOffset, endOffset == -1 ? getLength() : endOffset, true);
    }

    // ---- draw layers ----

    /** Adds a layer that painting and printing apply above those of lower visibility. */
    public boolean addLayer(DrawLayer layer, int visibility) {
        return fLayers.add(layer, visibility);
    }

    public DrawLayer findLayer(String layerName) {
        return fLayers.find(layerName);
    }

    /** Takes out the layer of that name, and gives it, or null when there is none. */
    public DrawLayer removeLayer(String layerName) {
        return fLayers.remove(layerName);
    }

    /** The layers, lowest visibility first. */
    public DrawLayer[] getDrawLayers() {
        return fLayers.toArray();
    }

    // ---- printing ----

    /**
     * Sends the text between the offsets to the container line by line, each token in the font
     * and colors that the kit's settings (print colorings when usePrintColoringMap) give it and
     * the layers change; a line number goes before each line when lineNumberEnabled.
     */
    public void print(PrintContainer container, boolean usePrintColoringMap, boolean lineNumberEnabled,
                      int startOffset, int endOffset) throws BadLocationException {
        readLock();
        try {
            DrawEngine.print(this, container, usePrintColoringMap, lineNumberEnabled, startOffset, endOffset);
        } finally {
            readUnlock();
        }
    }
}
