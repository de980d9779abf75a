package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
 * Implementation of a syntax analyzer from a java implementation of a .m file lexical analyzer.
 */
public class MatlabSyntax extends Syntax {

    private final MatlabLexer fLexer;
    private final MatlabTokenManager fManager;

    private boolean fCopyLoadBuffer;

    private MatlabState fStartState; // State before the start of the last infoRequested
    private MatlabState fLoadStartState;   // always holds fStartState *before* load

    private char[] fLoadBuffer = null;
    private int fStartLoadOffset = -1;  // "unallocated" load offset
    /**
     * -1 means nothing from the current load buffer has been handed out yet. relocate() checks
     * this.
     */
    private int fScannedOffset = -1;
    private int fNextArrayIndex = 0;
    private MatlabTokenInfo fTokenInfo;
    /**
     * Set by a copying load(). Tokenizing then waits until parseToken() calls verifyLoadScanned().
     */
    private boolean fLoadDidntScan = false;

    private MatlabState fInitialState;

    /**
     * Create a syntax analyzer.
     *
     * @param manager           used to identify tokens
     * @param lexer             provides lexical analysis of backing text
     * @param contextPath       the tokens' context path
     * @param state             the syntax analyzer's initial state,
     *                          i.e., the state to be restored by
     *                          <code>loadInitState()</code>
     * @param copyLoadBuffer    flag indicating whether <code>load()</code>
     *                          should make its own copy of the backing
     *                          text, rather than scanning the specified
     *                          buffer
     *
     * @throws IllegalArgumentException    if <code>manager</code>, <code>lexer</code>,
     *                                     <code>contextPath</code>, or <code>state</code>
     *                                     is <code>null</code>.
     */
    public MatlabSyntax(MatlabTokenManager manager,
                        MatlabLexer lexer,
                        TokenContextPath contextPath,
                        MatlabState state,
                        boolean copyLoadBuffer) {
        if (manager == null) {
            throw new IllegalArgumentException("'manager' cannot be null");
        }
        if (lexer == null) {
            throw new IllegalArgumentException("'lexer' cannot be null");
        }
        if (contextPath == null) {
            throw new IllegalArgumentException("'contextPath' cannot be null");
        }
        if (state == null) {
            throw new IllegalArgumentException("'initialState' cannot be null");
        }

        fManager = manager;
        fLexer = lexer;
        this.tokenContextPath = contextPath;
        fCopyLoadBuffer = copyLoadBuffer;
        fInitialState = state;
    }

    /** Sets whether load() copies the backing text, as copyLoadBuffer of the constructor does. */
    protected final void setCopyLoadBuffer(boolean copyLoadBuffer) {
        fCopyLoadBuffer = copyLoadBuffer;
    }

    /** Sets the state that loadInitState() restores, as state of the constructor does. */
    protected final void setInitialState(MatlabState state) {
        fInitialState = state;
    }

    /**
     * Relocates this syntax onto new backing text and retokenizes it,
     * reusing the part already scanned by the previous load where possible.
     *
     * @param buffer            the new backing text
     * @param startOffset       <code>buffer</code> offset corresponding
     *                          to this syntax's <code>startOffset</code>
     * @param len               length of the new backing text
     * @param lastBuffer        indicates whether this syntax is the last
     *                          in the document chain
     * @param relocationOffset  offset shift in the backing buffer
     *                          corresponding to this syntax's old
     *                          text
     */
    public final void relocate(char[] buffer, int startOffset, int len,
                               boolean lastBuffer, int relocationOffset) {

        assert fCopyLoadBuffer : "relocate() should never be called" +
                                 " if copyLoadBuffer is false";

        super.relocate(buffer, startOffset, len, lastBuffer, relocationOffset);
        // relocate() tokenizes right away below, so a pending lazy scan of the old load buffer
        // must not run afterwards.
        fLoadDidntScan = false;

        // Retokenize the incoming buffer only if new buffer is non-empty
        if (len > 0) {
            // Check to see if our previous load has already scanned some of
            // the relocated buffer and if there is some left, use the old
            // tokens for the start of the new buffer:
            if ((fLoadBuffer != null) && (fScannedOffset > fStartLoadOffset)) {
                // Tokenize the first part of the new buffer (from start of
                // load to the point where the last scanning left off)
                fTokenInfo = fLexer.tokenizeLines(fLoadStartState,
                                                fLoadBuffer,
                                                0,
                                                fScannedOffset - fStartLoadOffset,
                                                buffer,
                                                startOffset,
                                                len);
                // Shifts offsets so the old scanned part ends where the new buffer starts. With
                // startOffset 40, fStartLoadOffset 100 and fScannedOffset 130, the shift is 10, so
                // those 30 chars cover 10 to 40.
                fTokenInfo.modifyOffsets(startOffset - fScannedOffset + fStartLoadOffset);
           // Old load buffer exists but hasn't scanned any:
           } else if ((fLoadBuffer != null) && (fScannedOffset == -1)) {
               // Nothing was consumed, so tokenizing starts from the state saved before that load.
               fTokenInfo = fLexer.tokenizeLines(fLoadStartState, buffer, startOffset, len);
               fNextArrayIndex = 0;
           // Either relocate called without load, or load without scanning:
            } else {
                // Without a usable load buffer, tokenizing continues from the current start state.
                fTokenInfo = fLexer.tokenizeLines(fStartState, buffer, startOffset, len);
                fNextArrayIndex = 0;
            }

            // Once the buffer is dropped, checkCurrentToken stops updating fScannedOffset.
            fLoadBuffer = null;
            // fStartState becomes the state at the end of the tokenized text. storeState() records
            // this value.
            fStartState = fTokenInfo.getNewState();
        }
    }

    /**
     * Compares the state of the syntax analyzer (saved by
     * <code>storeState()</code>) to the syntax analyzer's current state.
     *
     * @param info              previous state as saved by <code>storeState()</code>
     *
     * @return the superclass comparison if the MATLAB states are equal; 1 otherwise
     */

    public final int compareState(Syntax.StateInfo info) {
        // Null info or a different MATLAB state counts as unequal (1), without consulting the
        // superclass.
        if (info != null && ((MatlabStateInfo)info).getMatlabState().isEqual(fStartState)) {
            return super.compareState(info);
        } else {
            return 1;
        }
    }
        
    /**
     * Stores the syntax analyzer's current state.
     *
     * @param info      save the state in this object
     */
    public final void storeState(Syntax.StateInfo info) {
        super.storeState(info);
        ((MatlabStateInfo)info).setMatlabState(fStartState);
        // fStartState is the state at the end of the tokenized text, so it is stored correctly
        // only when parsing has reached stopOffset.
        assert offset == stopOffset :
                "Error case in store state. Offset: " + offset +
                " StopOffset: " + stopOffset + " Please report.";
    }

    /**
     * Creates a MatlabStateInfo to hold the MATLAB lexer state.
     */
    public Syntax.StateInfo createStateInfo() {
        return new MatlabStateInfo();
    }

    /**
     * Loads the syntax analyzer's state.
     *
     * @param info      load the state from this object
     */
    public final void loadState(Syntax.StateInfo info) {
        super.loadState(info);
        fStartState = ((MatlabStateInfo)info).getMatlabState();
        // Index 0 makes the next parseToken() scan forward from the first token.
        fNextArrayIndex = 0;
    }

    /**
     * If the last load() call did not perform any scanning, now
     * is the time to do it.
     */
    private void verifyLoadScanned() {
        // The load buffer is a copy indexed from 0. The shift by fStartLoadOffset maps tokens back
        // to positions in the buffer passed to load().
        if (fLoadDidntScan) {
            fTokenInfo = fLexer.tokenizeLines(fLoadStartState, fLoadBuffer, 0, fLoadBuffer.length);
            fTokenInfo.modifyOffsets(fStartLoadOffset);
            fStartState = fTokenInfo.getNewState();
            fNextArrayIndex = 0;
            fLoadDidntScan = false;
        }
    }

    // Returns the token covering the current offset, skipping over any following
    // bad-character tokens, or null if the token at currentIndex doesn't cover it.
    private TokenID checkCurrentToken(int currentIndex) {
        int rangeStart = fTokenInfo.getOffset(currentIndex);
        int rangeEnd = rangeStart + fTokenInfo.getTokenLength(currentIndex);
        if ((rangeStart <= offset) && (rangeEnd > offset)) {
            int nextToken = fTokenInfo.getToken(currentIndex);
            offset = rangeEnd;
            if (fLoadBuffer != null) {
                // Records how far into the load buffer tokens have been handed out, so relocate()
                // can reuse that prefix.
                fScannedOffset = offset;
            }
            fNextArrayIndex = currentIndex + 1;
            TokenID curr = fManager.getTokenID(nextToken);
            // A run of bad-character tokens is returned as one token: offset moves past them all,
            // but never past stopOffset, and the first one's ID is returned.
            if (fManager.isBadCharacterToken(curr) && (offset < stopOffset)) {
                int z = currentIndex + 1;
                if (z < fTokenInfo.getNumTokens()) {
                    nextToken = fTokenInfo.getToken(z);
                    TokenID next = fManager.getTokenID(nextToken);
                    while (fManager.isBadCharacterToken(next)
                            && (offset < stopOffset)) {
                        offset += fTokenInfo.getTokenLength(z);
                        fNextArrayIndex = z + 1;

                        z++;
                        if (z < fTokenInfo.getNumTokens()) {
                            nextToken = fTokenInfo.getToken(z);
                            next = fManager.getTokenID(nextToken);
                        } else {
                            break;
                        }
                    }
                }
            }
            return curr;
        } else {
            return null;
        }
    }

    /**
     * Returns the next token in this syntax's backing text, as
     * recognized by this syntax's lexer.  Called by
     * <code>nextToken()</code> to find the next token in the
     * document.
     *
     * @see Syntax#nextToken()
     *
     * @return the TokenID of the next token in this syntax's
     *         backing text
     */
    protected final TokenID parseToken() {

        verifyLoadScanned();
        // Returns null once offset reaches stopOffset, which ends the scan.
        if (offset < stopOffset) {
            assert (fTokenInfo != null) : "in parse token but fTokenInfo null";
            int lastElemInList = fTokenInfo.getNumTokens() - 1;
            int nextArrayPointer;

            // If the stored index is out of range, the offset itself is used as an index guess,
            // clamped to the last token.
            if ((fNextArrayIndex >= 0) && (fNextArrayIndex <= lastElemInList)) {
                nextArrayPointer = fNextArrayIndex;
            } else {
                nextArrayPointer = Math.min(offset, lastElemInList);
            }

            int startingIndex = 0;
            // Halves the index until it hits the token at offset or one ending at or before it.
            // The linear scan then starts just after that token, for example from 21 if index 20
            // ends before offset.
            while ((startingIndex == 0) && (nextArrayPointer > 0)) {
                TokenID curr = checkCurrentToken(nextArrayPointer);
                if (curr != null) {
                    return curr;
                } else {
                    int startOffset = fTokenInfo.getOffset(nextArrayPointer);
                    int endOffset = startOffset + fTokenInfo.getTokenLength(nextArrayPointer);
                    if ((startOffset <= offset) && (endOffset <= offset)) {
                        startingIndex = nextArrayPointer + 1;
                    }
                }
                nextArrayPointer = nextArrayPointer / 2;
            }

            for (int i = startingIndex; i < fTokenInfo.getNumTokens(); i++) {
                TokenID curr = checkCurrentToken(i);
                if (curr != null) {
                    return curr;
                }
            }

            // No token covers offset, so one char is skipped and reported as an identifier to keep
            // parsing moving.
            offset++;
            return fManager.getIdentifierToken();
        }
        else {
	        return null;
        }
		        
    }

    /**
     * Loads the requested portion of the document into the syntax
     * analyzer.
     *
     * @param state             restore state left from the last parser's token.
     * @param chars             document characters.
     * @param startOffset       the starting offset in the document buffer.
     * @param len               the length of the valid document characters
     *                          in <code>charBuffer</code>.
     * @param lastBuffer        if this is the last load for this Syntax
     * @param relocationOffset  the buffer shift offset, applicable only
     *                          when the previous state is valid
     *
     * @see Syntax#load
     */
    public final void load(Syntax.StateInfo state,
                     char[] chars, int startOffset, int len,
                     boolean lastBuffer, int relocationOffset) {

        super.load(state, chars, startOffset, len, lastBuffer, relocationOffset);

        // An empty load drops the load buffer and keeps the previous token info.
        if (len > 0) {
            if (fCopyLoadBuffer) {
                // Saves the state before this load, because the lazy scan and relocate() tokenize
                // this text from it.
                fLoadStartState = fStartState;
                fLoadBuffer = new char[len];
                fStartLoadOffset = startOffset;
                fScannedOffset = -1;
                // The copy is tokenized only on the first parseToken(). relocate() also reuses it.
                System.arraycopy(chars, startOffset, fLoadBuffer, 0, len);
                fLoadDidntScan = true;
            } else {
  		        fTokenInfo = fLexer.tokenizeLines(fStartState, chars, startOffset, len);
                // The non-copying path tokenizes immediately and moves the start state to the end
                // of the text.
                fStartState = fTokenInfo.getNewState();
                fNextArrayIndex = 0;
                fLoadDidntScan = false;
            }
        } else {
            fLoadBuffer = null;
            fLoadDidntScan = false;
        }
    }

    /**
     * Loads the syntax analyzer's initial state.
     */
    public void loadInitState() {
        super.loadInitState();
        // Restores the state given to the constructor.
        fStartState = fInitialState;
        fNextArrayIndex = 0;
    }
}
