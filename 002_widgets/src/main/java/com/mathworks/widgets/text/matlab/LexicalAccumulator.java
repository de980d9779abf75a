/*
 * Gathers MATLAB tokens line by line from a subclass lexer and packages them with the lexer state.
 * Each lex() call sizes scratch arrays from the line length and calls doLexLine. If the arrays
 * prove too short it retries once with doubled arrays, then appends the tokens to IntBuffers that
 * grow across calls. The same fInputOutputState array is passed to every doLexLine call and read
 * later by createTokenInfo. createTokenInfo therefore belongs after the lex() calls it should
 * cover.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.IntBuffer;

public abstract class LexicalAccumulator {
    
    /**
     * doLexLine returns this in lexInfo[0] when the scratch arrays cannot hold the line's tokens.
     */
    private static final int TOKEN_ARRAY_TOO_SHORT = -1;
    
    //Extra room kept in the token arrays beyond the line size. If it is not enough, lex() doubles
    //the arrays and lexes the same line again.
    private static final int EXTRA_ERROR_BUFFER_SIZE = 50;

    /**
     * fTokens and fTokenLengths are parallel, holding one entry per token for all lines lexed so
     * far.
     */
    private final IntBuffer fTokens;
    private final IntBuffer fTokenLengths;
    private int fTotalTokens;
    private boolean fLastLineExecutable;
    /**
     * These are scratch arrays refilled by each doLexLine call; only the first lexInfo[0] entries
     * are valid.
     */
    private int[] fTokenArray;
    private int[] fTokenLengthArray;
    private byte[] fInputOutputState;
    private MatlabTokenManager fTokenManager;

    protected LexicalAccumulator(MatlabTokenManager manager, int lineLength, byte[] initialState) {
        if (manager == null) {
            throw new IllegalArgumentException("'manager' cannot be null");
        }
        if (initialState == null) {
            throw new IllegalArgumentException("'initialState' cannot be null");
        }

        fTokenManager = manager;
        fTokens = new IntBuffer();
        fTokens.setGrowthMode(3);
        fTokenLengths = new IntBuffer();
        fTokenLengths.setGrowthMode(3);
        
        fInputOutputState = initialState;

        //Arrays at or above the maximum token buffer size (20000) are not preallocated
        int initialTokens = lineLength + EXTRA_ERROR_BUFFER_SIZE;
        // For example, lineLength 19960 gives 20010, so the arrays start empty and the first lex()
        // reallocates them.
        if (initialTokens >= 20000) {
            initialTokens = 0;
        }
        reallocate(initialTokens);
    }

    final MatlabTokenInfo createTokenInfo(int startingOffset) {
        // This is the final token of all lines so far, or -1 when none exist.
        int lastToken = getLastToken();
        boolean ieol = fTokenManager.isImplicitEOL(lastToken);
        MatlabState ms = MatlabState.getMatlabStateInstance(fInputOutputState, fLastLineExecutable, ieol);
        assert ((fTokens.length() == getTokenLengths().length())
                && (getTokenLengths().length() == getTotalTokens())) : "mismatch between sizes of tokens, tokenLengths " +
                "and totalTokens: " + fTokens.length() + ", " + getTokenLengths().length() + ", " + getTotalTokens();
        return new MatlabTokenInfo(fTokens, getTokenLengths(), ms, startingOffset);
    }

    public final void lex(LexicalBuffer buffer) {
        reallocateIfNecessary(buffer.getLineSize());
        
        // lexInfo[0] is the token count or -1; lexInfo[1] is 1 when the line is executable.
        int[] lexInfo = lexLine(buffer);
        if (notEnoughRoom(lexInfo)) {
            doubleTokenCapacity();
            lexInfo = lexLine(buffer);
        }
        setLastLineExecutable(lexInfo[1] == 1);
        // If doubling still was not enough, this line contributes no tokens, though its executable
        // flag is still recorded.
        int totalTokens = (notEnoughRoom(lexInfo)) ? 0 : lexInfo[0];
        
        for (int i = 0; i < totalTokens; i++) {
            addToken(fTokenArray[i], fTokenLengthArray[i]);
        }
    }
    
    protected abstract int[] doLexLine(LexicalBuffer buffer, int[] newHowmanys, int[] newTokenLengths,
                                       byte[] initialState);

    protected final IntBuffer getTokenLengths() {
        return fTokenLengths;
    }

    private void reallocateIfNecessary(int lineSize) {
        //lineSize is how many chars are in the line to be tokenized; the current token length is the size
        //of the token arrays created by reallocate().

        //Always keep EXTRA_ERROR_BUFFER_SIZE as extra room in case the line splits.
        boolean extraRoomNeeded = (getCurrentTokenLength() <= (lineSize + EXTRA_ERROR_BUFFER_SIZE));
        
        //Shrink the arrays again once they grow beyond the maximum token buffer size (20000).
        boolean reduceArraySize = getCurrentTokenLength() > 20000;
        // With length 100 and lineSize 60, 100 <= 110 reallocates to 310; with length 25000, the
        // arrays shrink to lineSize+250.
        if (extraRoomNeeded || reduceArraySize) {
            reallocate(lineSize + EXTRA_ERROR_BUFFER_SIZE + 200);
        }
    }

    private int[] lexLine(LexicalBuffer buffer) {
        assert (buffer.getLineToTokenize().length - buffer.getStartIndex() >= buffer.getLineSize());
        final int[] lexInfo = doLexLine(buffer, fTokenArray, fTokenLengthArray, fInputOutputState);
        // A null result is treated as an allocation failure in the native code.
        if (lexInfo == null) {
            throw new OutOfMemoryError("Insufficient Java memory to allocate arrays in native tokenization code.");
        }
        assert (lexInfo.length == 2);
        return lexInfo;
    }

    /**
     * The old arrays and their contents are discarded.
     */
    protected void reallocate(int newHowMany) {
        fTokenArray = new int[newHowMany];
        fTokenLengthArray = new int[newHowMany];
    }

    protected void addToken(int tokenType, int tokenLength) {
        fTokens.append(tokenType);
        fTokenLengths.append(tokenLength);
        fTotalTokens++;
        assert (fTotalTokens == fTokens.length()) :
                "mismatch between our expected total tokens (" + fTotalTokens + ") " +
                "and token buffer (" + fTokens.length() + ")";
    }

    protected boolean notEnoughRoom(int[] lexInfo) {
        return lexInfo[0] == TOKEN_ARRAY_TOO_SHORT;
    }

    private void doubleTokenCapacity() {
        // For example, 310 becomes 620; reallocateIfNecessary has already made the length at least
        // lineSize+250, so it is never zero here.
        reallocate(getCurrentTokenLength() * 2);
    }

    private void setLastLineExecutable(boolean isLastLineExecutable) {
        fLastLineExecutable = isLastLineExecutable;
    }

    private int getCurrentTokenLength() {
        return fTokenArray.length;
    }

    private int getTotalTokens() {
        return fTotalTokens;
    }

    private int getLastToken() {
        return (fTotalTokens == 0) ? -1 : fTokens.getAt(fTokens.length() - 1);
    }
}
