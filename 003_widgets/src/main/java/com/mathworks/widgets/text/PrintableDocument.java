package com.mathworks.widgets.text;

import com.mathworks.mwswing.undo.FilterUndoableEdit;
import com.mathworks.widgets.text.print.PrintableTextDocument;
import com.mathworks.widgets.text.print.TextPrintContainer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.undo.UndoableEdit;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.Settings;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.Utilities;
import org.netbeans.lib.editor.util.swing.DocumentListenerPriority;
import org.netbeans.lib.editor.util.swing.DocumentUtilities;

/**
 * {@code PrintableDocument} is a {@code BaseDocument} that supports printing
 * in batches of lines, highlighted/bold/draw-above lines, grouped edits and
 * a filename property.
 */
public class PrintableDocument extends BaseDocument implements PrintableTextDocument {
// PROPERTIES
    /** The <code>PropertyChangeEvent</code> property name that indicates that the current
     * filename has changed.
     */
    public static final String FILENAME_PROPERTY = "filename";

//  DECLARATIONS //
    /* Used for accumulating groups of edits for efficient transacting. */
    private HashMap fEditMap = new HashMap();
    
    /* Used as a flag for whether or not to store edits off for block edits on a part of the document. */
    private boolean fBlocking = false;
    
    /* Rightmost end of block. */
    private int fLastIndex = -1;
    
    /* Max size of a block edit.  If it goes over that, we only do part of it at a time.  */
    private static int sBlockEditSize = 50000;
    private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
    
// DEFAULT FILTER BYPASS //
    private DefaultFilterBypass fFilterBypass = new DefaultFilterBypass();

// MEMBERS FOR PRINTING DISPATCH //
    private int fPrintCurrentLine, fPrintEndLine;

// HIGHLIGHT LINE SUPPORT //
    // The callers of setHighlightedLines() need a (document modified) event for any text that will be highlighted.
    // We determine this text to be all the text on the row(s) that had highlighting, and all the text on the row(s)
    // that will have highlighting.  We store the location of the highlighted text in fPrevHighlightedLines so 
    // we'll have the old text positions if we need to call setHighlightedLines() again & deal with the previous
    // highlighted lines that way.
    private int[] fPrevHighlightedLines;
    private ClearableMarkChain fHighlightedLines;
    // Used by draw layers
    private static final int HIGHLIGHT_LINES_LAYER = 2049;
    
    private int[] fPrevBoldLines;
    private int[] fPrevDrawAboveLines;
    private ClearableMarkChain fBoldLines;
    private ClearableMarkChain fDrawAboveLines;
    private static final int BOLD_LINES_LAYER = 1002;
    private static final int DRAW_ABOVE_LINES_LAYER = 1001;

    // JAPANESE INPUT LAYER
    private static final int JAPANESE_INPUT_LAYER = 1003;

    /**
     * Every event this document creates is an MWDocumentEvent, including the change events fired
     * by updateLines.
     */
    protected BaseDocumentEvent createDocumentEvent(int offset, int length, DocumentEvent.EventType type){
        return new MWDocumentEvent(this, offset, length, type);
    }

    /**
     * The attributes given to insertString travel with its event, so that MWDocumentEvent can
     * merge the edits they mark.
     */
    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
        if (chng instanceof MWDocumentEvent) {
            ((MWDocumentEvent) chng).setAttributeSet(attr);
        }
        super.insertUpdate(chng, attr);
    }

    /**
     * Constructs a printable document.
     * @param kitClass the <code>EditorKit</code> class of this document.
     * @param addToMap passed on to the <code>BaseDocument</code> constructor.
     */
    public PrintableDocument(Class kitClass, boolean addToMap)
    {
        super(kitClass, addToMap);
        // Each kind of specially drawn line gets its own draw layer, plus a mark chain
        // holding the start offsets of those lines; the layer draws wherever it finds
        // a mark of its chain.
        addLayer(new MWDrawLayerFactory.HighlightLinesLayer(),HIGHLIGHT_LINES_LAYER);
        fHighlightedLines = new ClearableMarkChain(this, "highlight-lines-layer");
        
        addLayer(new MWDrawLayerFactory.BoldLinesLayer(),BOLD_LINES_LAYER);
        fBoldLines = new ClearableMarkChain(this, "bold-lines-layer");
        addLayer(new MWDrawLayerFactory.AboveLinesLayer(), DRAW_ABOVE_LINES_LAYER);
        fDrawAboveLines = new ClearableMarkChain(this, "draw-above-lines-layer");
        
        // JAPANESE INPUT LAYER
        addLayer(new MWDrawLayerFactory.JapaneseInputLayer(), JAPANESE_INPUT_LAYER);

    }
    
    // ///////////////////// //
    // PrintableTextDocument //
    // ///////////////////// //
    public void startingPrinting(int startOffset, int endOffset) {
        try {
            // Offsets become line indices because batches step by line. On a bad offset, the whole
            // document, line 0 to the last row, is printed.
            fPrintCurrentLine = Utilities.getLineOffset(this, startOffset);
            fPrintEndLine = Utilities.getLineOffset(this, endOffset);
        } catch (BadLocationException e) {
            e.printStackTrace();
            fPrintCurrentLine = 0;
            fPrintEndLine = Utilities.getRowCount(this) - 1;
        }
        
    }
    
    public AttributedCharacterIterator[] createPrintIterators(int lineCount) {
        
        // Null ends the print sequence. It is returned once every line has been handed out, and
        // also after a BadLocationException, which marks printing as finished.
        if (fPrintCurrentLine > fPrintEndLine) { 
            return null; 
        }
        
        TextPrintContainer textString = new TextPrintContainer();
        
        try {
            // For example, with the current line at 10, lineCount 50 and end line 30, the batch
            // covers lines 10 to 30; the next call starts at 31 and returns null.
            int batchEndLine = Math.min(fPrintCurrentLine + lineCount - 1, fPrintEndLine);
            int startOffset = Utilities.getRowStartFromLineOffset(this, fPrintCurrentLine);
            int endOffset = Utilities.getRowEnd(
                this, Utilities.getRowStartFromLineOffset(this, batchEndLine));
            // BaseDocument's own print machinery is used here so the printed text keeps
            // its syntax highlighting; the container collects the attributed strings.
            boolean printLineNumbers = false;
            // When the setting is missing, no line numbers are printed. A non-null value must be a
            // Boolean.
            Boolean printLineNumbersObj = (Boolean)Settings.getValue(getKitClass(), "print-line-number-visible");
            if (printLineNumbersObj != null){
                printLineNumbers = printLineNumbersObj;
            } 
            print(textString, true, printLineNumbers, startOffset, endOffset); 
            fPrintCurrentLine = batchEndLine + 1;
            return textString.getIterators();
        } catch (BadLocationException e) {
            e.printStackTrace();
            fPrintCurrentLine = fPrintEndLine + 1;
        }
        
        return null;
    }
    
 
    /**
     * markRowOffsets is the [first, last] pair returned by the previous call for this chain, or
     * null. The first and last elements of lines are taken as the bounds, so lines are expected in
     * ascending order. Returns the new pair, or null when lines is null or empty. The change event
     * spans both the old and new sets: a previous {3,8} with lines {5,12} fires for rows 3 through
     * 12.
     */
    private int[] updateLines(int[] markRowOffsets, int[] lines, ClearableMarkChain chain){
        // Given an array of lines, adds marks to the given chain for the corresponding rows offsets.
        int firstLineEdited = 0;
        int lastLineEdited = 0;
        
        int lastLine;
        boolean added = false;
        int linesToReturn[];
        
        if ((lines != null) && (lines.length != 0)){
            lastLine = lines.length - 1;
            linesToReturn = new int[2];
        } else {
            lastLine = -1;
            linesToReturn = null;
        }

        // Update the chain, and keep the positions of the first and 
        // last lines.
        firstLineEdited = Utilities.getRowCount(this) - 1;
        
        if (markRowOffsets != null){
            assert markRowOffsets.length == 2;
            // Args has the row position
            firstLineEdited = Math.min(markRowOffsets[0], Utilities.getRowCount(this) - 1);
            lastLineEdited = Math.min(markRowOffsets[1], Utilities.getRowCount(this) - 1);
            added = true;
        }
        
        // Old marks are cleared first, so the chain holds only the latest set.
        chain.clearAll();
        int rowOffset;
        if ((lines != null) && (lines.length > 0)){
            for (int i = 0; i != lines.length; i++){
                rowOffset = Utilities.getRowStartFromLineOffset(this, lines[i]);
                try {
                    // A line past the end gives -1 and gets no mark, and a failed mark is dropped.
                    // Both still count toward the returned bounds and the event region.
                    if (rowOffset != -1){
                        chain.addMark(rowOffset);
                    }
                } catch (BadLocationException e){
                }
                    
                // Remember the first and last of the given lines so the next call
                // can update the region that was marked before.
                if (i == 0){
                    linesToReturn[0] = lines[i];
                    firstLineEdited = Math.min(firstLineEdited, lines[i]);
                } 
                if (i == lastLine){
                    linesToReturn[1] = lines[i];
                    lastLineEdited = Math.max(lastLineEdited, lines[i]);
                }
                added = true;

            }
        }

        // Fire a document modified event if we have marked lines to display
        // or lines to which to update the display.
        if (added){
            int startOffset = Utilities.getRowStartFromLineOffset(this, firstLineEdited);
            // The last row has no next row start, so the region runs to the end of the document.
            int endOffset = (lastLineEdited >= (Utilities.getRowCount(this) - 1))?
                getLength() : 
                Utilities.getRowStartFromLineOffset(this, lastLineEdited + 1);
            fireChangedUpdate(createDocumentEvent(startOffset, endOffset - startOffset, DocumentEvent.EventType.CHANGE));
        }
        return linesToReturn;        
    }

    /**
     * Set the lines that should be highlighted. A changed-update event is
     * fired covering both the previously and the newly highlighted lines.
     * @param lines The array of line offsets to highlight
     */
    public void setHighlightedLines(int[] lines)
    {
        // Null or empty clears the highlighting; the event still covers the previously highlighted
        // rows.
        fPrevHighlightedLines = updateLines(fPrevHighlightedLines, lines, fHighlightedLines);
    }
    public void setBoldLines(int[] lines){
        fPrevBoldLines = updateLines(fPrevBoldLines, lines, fBoldLines);
    }
    public void setDrawAboveLines(int[] lines){
        fPrevDrawAboveLines = updateLines(fPrevDrawAboveLines, lines, fDrawAboveLines);
    }
        
    // ///////////////////// //
    // OVERRIDDEN INHERITORS //
    // ///////////////////// //
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        
        // The document lock is acquired before the replacement so that no other
        // thread can change the document while it is being mutated. Requests
        // are routed through the document filter, if any, via DefaultFilterBypass.
        
        atomicLock();
        try {
            // With a filter installed, the call goes to the filter, which calls back through
            // fFilterBypass. The in-progress flag sends that callback to super instead of back
            // into the filter.
            if (getDocumentFilter() == null || fFilterBypass.isFilterBypassInProgress()) {
            	super.replace(offset, length, text, attrs);
            } else {
            	getDocumentFilter().replace(fFilterBypass, offset, length, text, attrs);
            }
        }  finally {
            atomicUnlock();
        }
    }
    
    // ///////// //
    // FUNCTIONS //
    // ///////// //
   
    /**
     * Start a block of edits to this document. The text that is
     * being edited should ONLY be edited by this block and nothing else.
     * Block edits will be grouped into a minimal number of inserts/removes.
     */
    public void startEditGrouping(){
        
        // Ensures that nothing is edited while we're dealing with this.
        atomicLock();
        // The atomic lock is held until endEditGrouping, so every start must be paired with an
        // end. Until then, insertString and remove only record edits in fEditMap, keyed by offset.
        fEditMap.clear();
        fBlocking = true;
        fLastIndex = -1;
    }
    
    /**
     * Finish a block of edits to this document.  This method should not be 
     * called until all of the blocks edits for this issue are complete.
     * @throws BadLocationException
     */
    public void endEditGrouping() throws BadLocationException {
        // The flag is cleared first so that the edits made by replaceSection reach the document
        // instead of being recorded again. Recorded offsets refer to the text as it was at
        // startEditGrouping. Each edit lands at its offset plus the length change of the edits
        // before it. For example, remove(10,3) then insertString(20,"ab") copies text 10..20,
        // deletes index 0..3 (delta -3), and inserts at 20-10-3 = 7, which is where original
        // offset 20 now sits.
        fBlocking = false;
        try{
            int start = 0;
            int end;
            int delta = 0;
            
            if (!fEditMap.isEmpty()){
                TreeSet keySet = new TreeSet(fEditMap.keySet());            
                start = ((Integer)keySet.first()).intValue();
                end = ((Integer)keySet.last()).intValue();
                // The end is stretched to the farthest removal end so removed text lies inside the
                // copied section, then capped at the document length.
                end = Math.max(end, fLastIndex);
                end = Math.min(end, this.getLength());
                // Larger spans are split. Each chunk takes the keys within sBlockEditSize of its
                // start, and the next chunk starts at the first key beyond that. Each chunk is
                // shifted by the delta of the chunks already written, since those edits have
                // already changed the document.
                if (end - start <= sBlockEditSize){
                    replaceSection(start, end, keySet.iterator(), delta);
                } else {
                    while (!keySet.isEmpty()){
                        Iterator keyIt = keySet.iterator();
                        TreeSet currentKeySet = new TreeSet();
                        while (keyIt.hasNext()){
                            Integer nextKey = (Integer) keyIt.next();
                            if (nextKey.intValue() - start > sBlockEditSize){
                                end = nextKey.intValue();
                                break;
                            }
                            currentKeySet.add(nextKey);
                            keyIt.remove();

                            if (!keyIt.hasNext()){
                                // All of the rest of the edits are close together
                                // Shove end up near the end
                                end = Math.max(nextKey.intValue(), fLastIndex);
                            }
                        }
                        delta = replaceSection(start + delta, end + delta, currentKeySet.iterator(), delta);                        
                        start = end;
                    }
                }
            }          
        } finally {
            // This runs even when an edit throws; any edits not yet written are discarded.
            fEditMap.clear();
            // Always release the lock taken in startEditGrouping().
            atomicUnlock();
        }

    }

    /**
     * Returns the running delta, including the delta passed in, so the caller can shift the next
     * chunk.
     */
    private int replaceSection(int start, int end, Iterator keySet, int delta) throws BadLocationException{
        Integer nextKey;
        Object nextValue;
        int localDelta;
        StringBuffer tempText = new StringBuffer(this.getText(start, end - start));
        while (keySet.hasNext()){
            nextKey = (Integer) keySet.next();
            nextValue = fEditMap.get(nextKey);
            // Several edits at one offset apply inserts first, in recorded order, and drop them
            // from the list; the second pass then sees only removals. The removal index includes
            // the inserted length. For example, at offset 5, insert "ab" and then remove 2 deletes
            // the two original characters after "ab".
            if (nextValue instanceof List){
                // Do all of the inserts at this offset first
                for (Iterator valueIter = ((List)nextValue).iterator(); valueIter.hasNext(); ){
                    Object obj = valueIter.next();
                    if (obj instanceof String){
                        localDelta = processValue(obj, nextKey.intValue() - start, delta, tempText);
                        delta = localDelta;    
                        valueIter.remove();
                    }
                }
                for (Iterator valueIter = ((List)nextValue).iterator(); valueIter.hasNext(); ){
                    Object obj = valueIter.next();
                    localDelta = processValue(obj, nextKey.intValue() - start, delta, tempText);
                    delta = localDelta;    
                } 
            } else {
                localDelta = processValue(nextValue, nextKey.intValue() - start, delta, tempText);
                delta = localDelta;    
            }
        }
        // Do the actual edit
        replace(start, end - start, new String(tempText), null);
        return delta;        
    }
    /**
     * An Integer is a removal length and a String is an insertion. The index is relative to the
     * section start and shifted by delta; the new delta is returned.
     */
    private int processValue(Object nextValue, int index, int delta, StringBuffer tempText){
        int localDelta;
        int i = index + delta;
        if (nextValue instanceof Integer){
            // A remove
            int intValue = ((Integer)nextValue).intValue();
            tempText.delete(i, i + intValue);
            localDelta = delta - intValue;
        } else {
            // An insert
            String strValue = (String) nextValue;
            tempText.insert(i, strValue);
            localDelta = delta + strValue.length();
        }
        return localDelta;
    }
    
    public void insertString(int off, String str, AttributeSet a) throws BadLocationException {
        if (fBlocking){
            // The offset is boxed to an Integer key, which replaceSection casts back. Attributes
            // are not recorded, and inserts do not move fLastIndex.
            addElement(off, str, fEditMap);
        } else if (getDocumentFilter() == null || fFilterBypass.isFilterBypassInProgress()) {
        	super.insertString(off, str, a);
        } else {
        	getDocumentFilter().insertString(fFilterBypass, off, str, a);
        }
    }
    
    /**
     * The first value at a key is stored alone; a second value turns the entry into a LinkedList
     * that keeps the order of arrival.
     */
    private static void addElement(Object key, Object val, HashMap aMap){
        if (aMap.containsKey(key)){
            // Another value has already been stored there.
            Object oldVal = aMap.get(key);
            if (oldVal instanceof List){
                // The value is already a List.  Simply add the new value.
                List oldList = (List)oldVal;
                oldList.add(val);
            } else {
                // Create a linked list for the old and new values and 
                // reset the map to store it.
                List newList = new LinkedList();
                newList.add(oldVal);
                newList.add(val);
                aMap.put(key, newList);
            }
        } else {
            // Nothing has been stored yet
            aMap.put(key, val);
        }
    }
    public void remove(int off, int len) throws BadLocationException {
        if (fBlocking){
            addElement(off, len, fEditMap);
            // Update our last index.
            fLastIndex = Math.max(fLastIndex, off + len);
        } else if (getDocumentFilter() == null || fFilterBypass.isFilterBypassInProgress()) {
        	super.remove(off, len);
        } else {
        	getDocumentFilter().remove(fFilterBypass, off, len);
        }
    }
/**
 * Allows a {@code TextBatchProcessor} to process the document in batches of lines.  The region to
 * process is given by startOffset and endOffset; each batch spans the number of rows stored in the
 * document's "line-batch-size" property.  Processing stops when the processor returns a
 * non-negative value or the region is exhausted.
 * @param textProc The text batch processor
 * @param startOffset Starting offset of the region to scan.
 * @param endOffset Ending offset; -1 does the end to the doc.
 * @return The value returned by the batch processor for the last batch processed, or -1.
 * @throws BadLocationException
 */
    public int processText(TextBatchProcessor textProc,
        int startOffset, int endOffset) throws BadLocationException {
        if (endOffset == -1) {
            endOffset = getLength();
        }

        // The property must hold an Integer; a missing value throws on intValue().
        int linesBatchSize = ((Integer)getProperty("line-batch-size")).intValue();
        int startBatchOffset = startOffset;
        int retValue = -1;
        if (startOffset < endOffset) { // begin < end
            while ((retValue < 0) && (startBatchOffset < endOffset)) {
                // Each batch ends at the start of the row linesBatchSize rows ahead; -1 means past
                // the end, so the batch runs to endOffset. The last argument is true only for the
                // final batch.
                int endBatchOffset = Utilities.getRowStart(this, startBatchOffset, linesBatchSize);
                if (endBatchOffset == -1) {
                    endBatchOffset = endOffset;
                }
                endBatchOffset = Math.min(endBatchOffset, endOffset);
                retValue = textProc.processTextBatch(this, startBatchOffset, endBatchOffset,
                        endBatchOffset == endOffset);
                startBatchOffset = endBatchOffset;
            }
        } else { // begin > end
            // When startOffset exceeds endOffset, batches run backwards. Equal offsets process
            // nothing and return -1.
            while ((retValue < 0) && (startBatchOffset > endOffset)) {
                int endBatchOffset = Utilities.getRowStart(this, startBatchOffset, -linesBatchSize);
                endBatchOffset = Math.max(endBatchOffset, endOffset);
                retValue = textProc.processTextBatch(this, startBatchOffset, endBatchOffset,
                        endBatchOffset == endOffset);
                startBatchOffset = endBatchOffset;
            }
        }
        return retValue;
    }


    /**
     * Set size of block edit that may be handled at one time
     * @param size Block edit size
     */
    private static void setBlockEditSize(int size){
        sBlockEditSize = size;
    }
    
    @Override
    protected UndoableEdit getEditDelegate(UndoableEdit ede) 
    {
        // Edits wrapped as FilterUndoableEdit are unwrapped to their delegate; all others go to
        // BaseDocument.
        if (ede instanceof FilterUndoableEdit)
            return ((FilterUndoableEdit)ede).getDelegate();
        else
            return super.getEditDelegate(ede);
    }

/*----------------------------------------------------------------------------------------------------------------------*/    
/*--[ DOCUMENT LISTENER FUNCTIONS ]------------------------------------------------------------------------------------*/
/*----------------------------------------------------------------------------------------------------------------------*/    

    public void addFirstDocumentListener(DocumentListener listener) {
        // FOLD_UPDATE priority notifies these listeners ahead of listeners added at default
        // priority.
        DocumentUtilities.addDocumentListener(this, listener, DocumentListenerPriority.FOLD_UPDATE);
    }
    
    public void removeFirstDocumentListener(DocumentListener listener) {
        DocumentUtilities.removeDocumentListener(this, listener, DocumentListenerPriority.FOLD_UPDATE);
    }
    
/*----------------------------------------------------------------------------------------------------------------------*/    
/*--[ PROPERTIES ]-----------------------------------------------------------------------------------------------------*/
/*----------------------------------------------------------------------------------------------------------------------*/    
    
    public void setFilename(String filename) {
        String oldFilename = getFilename();
        // The old name is read before it is overwritten so the event can carry it.
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
        putProperty(FILENAME_PROPERTY, filename);
        
        // Fire filename property change.
        fPropertyChangeSupport.firePropertyChange(FILENAME_PROPERTY, oldFilename, filename);
    }
    
    public String getFilename() {
        return (String)getProperty(FILENAME_PROPERTY);
    }
    
/*----------------------------------------------------------------------------------------------------------------------*/    
/*--[ PROPERTY CHANGE SUPPORT ]----------------------------------------------------------------------------------------*/
/*----------------------------------------------------------------------------------------------------------------------*/    

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }
    
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
    
/*----------------------------------------------------------------------------------------------------------------------*/    
/*--[ DEFAULT FILTER BYPASS ]------------------------------------------------------------------------------------------*/
/*----------------------------------------------------------------------------------------------------------------------*/    
            
    private class DefaultFilterBypass extends DocumentFilter.FilterBypass {
        private boolean fFilterBypassInProgress;
        
        public Document getDocument() {
            return PrintableDocument.this;
        }
        
        public void remove(int offset, int length) throws BadLocationException {
            setFilterBypassInProgress(true);
            try {
                PrintableDocument.this.remove(offset, length);
            } finally {
                setFilterBypassInProgress(false);
            }
        }
        
        public void insertString(int offset, String string, AttributeSet attributeSet) throws BadLocationException {
            setFilterBypassInProgress(true);
            try {
                PrintableDocument.this.insertString(offset, string, attributeSet);
            } finally {
                setFilterBypassInProgress(false);
            }
        }
        
        public void replace(int offset, int length, String string, AttributeSet attributeSet) throws BadLocationException {
            setFilterBypassInProgress(true);
            try {
                PrintableDocument.this.replace(offset, length, string, attributeSet);
            } finally {
                setFilterBypassInProgress(false);
            }
        }
        
        private void setFilterBypassInProgress(boolean filterBypassInProgress) {
            // Nesting is rejected: a bypass call made while another is running throws.
            if (fFilterBypassInProgress && filterBypassInProgress)
                throw new IllegalStateException("Can't bypass the filter while already bypassing the filter.");
            fFilterBypassInProgress = filterBypassInProgress;
        }
        
        private boolean isFilterBypassInProgress() {
            return fFilterBypassInProgress;
        }
    }    
}
