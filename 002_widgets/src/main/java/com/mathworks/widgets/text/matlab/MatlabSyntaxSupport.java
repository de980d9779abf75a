/*
 * Finds the partner of a bracket or block keyword at a document offset for the editor.
 * findMatchingBlock tries a bracket match first. If there is none, it classifies the token at the
 * offset as a block end, block start or mid-statement keyword and asks the token manager for the
 * partner token. Results are cached per offset in four maps, split by simple versus token-aware
 * search and by direction, and documentModified empties them on every edit. getTokenID tokenizes
 * only a few lines from the offset rather than to the end of the document.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * Syntax support for MATLAB documents, providing bracket and keyword block matching.
 */
public final class MatlabSyntaxSupport extends ExtSyntaxSupport {

    /**
     * END_FOR_STMT_START searches forwards and uses the forwards token map; the other two search
     * backwards and share the backwards token map.
     */
    private enum SearchType { STMT_START_FOR_MID, STMT_START_FOR_END, END_FOR_STMT_START }

    /**
     * Maps a document offset to the {start, end} span of its match. A null value records a search
     * that found nothing, so a repeated miss is answered by containsKey without searching again.
     * The two token maps are shared by token-aware bracket search and keyword search.
     */
    private final Map<Integer, int []> fTokenForwardsMap = new HashMap<Integer, int []>();
    /**
     * All maps are cleared in documentModified, because any edit can shift the offsets they hold.
     */
    private final Map<Integer, int []> fTokenBackwardsMap = new HashMap<Integer, int []>();
    /**
     * The simple maps hold results of plain character searches that do not look at tokens.
     */
    private final Map<Integer, int []> fSimpleForwardsMap = new HashMap<Integer, int []>();
    private final Map<Integer, int []> fSimpleBackwardsMap = new HashMap<Integer, int []>();

    /**
     * The manager classifies keywords, finds keyword partners and supplies the tokens that bracket
     * search skips.
     */
    private final MatlabTokenManager fManager;

    public MatlabSyntaxSupport(BaseDocument document, MatlabTokenManager manager) {
        super(document);

        if (manager == null) {
            throw new IllegalArgumentException("'manager' cannot be null");
        }

        fManager = manager;
    }

    @Override
    public final TokenID getTokenID(final int offset) throws BadLocationException {
        final FirstTokenTP firstTokenFinder = new FirstTokenTP(this);

        int endOffset;
        int firstTokenNeeded = 5;

        int lineOffset = Utilities.getLineOffset(getDocument(), offset);
        int maxLineOffset = Utilities.getLineOffset(getDocument(), getDocument().getLength());

        //
        // Safely tokenize a few lines, just to get something, otherwise the tokenize goes to the
        // end of the document, which for potentially big file could be bad
        //
        if (maxLineOffset > lineOffset + firstTokenNeeded) {
            endOffset = Utilities.getRowStartFromLineOffset(getDocument(), lineOffset + firstTokenNeeded);
        } else {
            endOffset = getDocument().getLength();
        }

        tokenizeText(firstTokenFinder, offset, endOffset, true);

        return firstTokenFinder.getTokenID();
    }

    @Override
    public final int [] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        // Keyword matching is tried only when this is null, either because the character is not a
        // bracket or because the bracket search found nothing.
        int [] pair = findMatchingBracket(offset, simpleSearch);

        if(pair == null) {
            TokenID token = MatlabTokenUtils.getTokenID(getDocument(), offset);
            // The checks run end, then start, then mid, so a token that satisfies more than one
            // test gets the first matching search.
            if (fManager.isStatementBlockEnd(token)) {
                pair = findMatchingKeywordPos(SearchType.STMT_START_FOR_END, offset);
            } else if (fManager.isStatementBlockStart(token)) {
                pair = findMatchingKeywordPos(SearchType.END_FOR_STMT_START, offset);
            } else if (fManager.isMidStatementStart(token)) {
                pair = findMatchingKeywordPos(SearchType.STMT_START_FOR_MID, offset);
            }
        }

        return pair;
    }

    private int [] findMatchingBracket(int offset, boolean simpleSearch) throws BadLocationException {

        int [] ret = null;

        // Reading one character throws BadLocationException when the offset is at or past the
        // document length.
        char curChar = getDocument().getChars(offset, 1)[0];
        // A null finder means the character is not a bracket, and the result stays null.
        final BracketFinder finder = getMatchingBracketFinder(curChar);

        if (finder != null) {
            if (simpleSearch) {
                if (finder.isForward()) {
                    if (fSimpleForwardsMap.containsKey(offset)) {
                        ret = fSimpleForwardsMap.get(offset);
                    } else {
                        ret = storeInfo(offset, getDocument().find(finder, offset, -1), fSimpleForwardsMap);
                    }
                } else {
                    if (fSimpleBackwardsMap.containsKey(offset)) {
                        ret = fSimpleBackwardsMap.get(offset);
                    } else {
                        // The backward search starts at offset + 1 so that the range includes the
                        // bracket itself, and it runs down to 0.
                        ret = storeInfo(offset, getDocument().find(finder, offset + 1, 0), fSimpleBackwardsMap);
                    }
                }
            } else {
                // Each batch finds the spans of the manager's skip tokens and looks for the
                // bracket only outside them. A BadLocationException yields -1, which storeInfo
                // caches as null.
                final TextBatchProcessor batchProcessor = new TextBatchProcessor() {
                    @Override
                    public int processTextBatch(final BaseDocument baseDocument, final int start, final int limit,
                            final boolean lastBatch) {
                        try {
                            int [] tokenBlocks = getTokenBlocks(start, limit, getBracketSkipTokens());
                            return findOutsideBlocks(finder, start, limit, tokenBlocks);
                        } catch (BadLocationException ble) {
                            Log.logException(ble);
                            return -1;
                        }
                    }
                };

                if (finder.isForward()) {
                    if (fTokenForwardsMap.containsKey(offset)) {
                        ret = fTokenForwardsMap.get(offset);
                    } else {
                        ret = storeInfo(offset, getDocument().processText(batchProcessor, offset, -1), fTokenForwardsMap);
                    }
                } else {
                    if (fTokenBackwardsMap.containsKey(offset)) {
                        ret = fTokenBackwardsMap.get(offset);
                    } else {
                        ret = storeInfo(offset, getDocument().processText(batchProcessor, offset + 1, 0), fTokenBackwardsMap);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The pair runs from the partner's offset to that offset plus its image length; for example,
     * "if" at 10 gives {10, 12}. The pair is stored under every offset the source token covers, so
     * "end" at 40 caches keys 40, 41 and 42, all holding the same array.
     */
    private static int [] storeInfo(final TokenItem source,
                                    final TokenItem destination,
                                    final Map<Integer, int []> sourceDestinationMap) {
        assert source != null;

        int [] pair = null;
        if (destination != null) {
            pair = new int [] { destination.getOffset(), destination.getOffset() + destination.getImage().length()};
        }

        final int offset = source.getOffset();
        for (int i = 0; i < source.getImage().length(); i++) {
            sourceDestinationMap.put(offset + i, pair);
        }

        return pair;
    }

    private static int [] storeInfo(final int offset, int destination, Map<Integer, int []> sourceDestMap) {
        // A character match spans one position: a destination of 57 gives {57, 58}, and -1 gives
        // null.
        int [] pair = destination != -1? new int [] { destination, destination + 1} : null;
        sourceDestMap.put(offset, pair);
        return pair;
    }

    private int [] findMatchingKeywordPos(SearchType searchType, int offset) throws BadLocationException {

        Map<Integer, int []> sourceDestMap = getTokenMap(searchType == SearchType.END_FOR_STMT_START);

        // Because storeInfo keyed every offset of a searched keyword, a caret anywhere inside that
        // keyword gets a cache hit.
        if (sourceDestMap.containsKey(offset)) {
            return sourceDestMap.get(offset);

        } else {

            TokenItem tmp = MatlabTokenUtils.getToken(getDocument(), offset);

            // A null token is logged and returned without caching, so a later call searches again.
            // The stack is dumped only while logging is on.
            if (tmp == null) {
                Log.log("Token at current position is null in findMathingKeywordPos");
                if (Log.isLogging()) {
                    Thread.dumpStack();
                }
                return null;
            } else {
                TokenItem matchingToken = null;

                if (searchType == SearchType.STMT_START_FOR_END) {
                    matchingToken = fManager.findStatementStartForEnd(tmp);
                } else if (searchType == SearchType.STMT_START_FOR_MID) {
                    matchingToken = fManager.findStatementStartForMid(tmp);
                } else {
                    matchingToken = fManager.findEndForStatementStart(tmp);
                }

                return storeInfo(tmp, matchingToken, sourceDestMap);
            }
        }
    }

    /**
     * Returns the live map itself, so changes made by callers affect the cache.
     */
    public Map<Integer, int []> getTokenMap(boolean forwardsMap) {
        return (forwardsMap) ? fTokenForwardsMap : fTokenBackwardsMap;
    }

    @Override
    protected final void documentModified(final DocumentEvent docEvent) {
        super.documentModified(docEvent);
        // The caches are cleared after the superclass has handled the event.
        fTokenBackwardsMap.clear();
        fTokenForwardsMap.clear();
        fSimpleBackwardsMap.clear();
        fSimpleForwardsMap.clear();
    }

    @Override
    public final TokenID[] getBracketSkipTokens() {
        return fManager.getBracketSkipTokens();
    }
}
