package com.mathworks.widgets.text.matlab;

import com.mathworks.util.IntBuffer;

/**
 * The tokens a lexer found in a run of text: raw token ids, their lengths and offsets, which
 * follow each other from the starting offset, and the lexer state at the end of the text.
 */
public final class MatlabTokenInfo {
    private final IntBuffer fTokens;
    private final IntBuffer fTokenLengths;
    private final int[] fRelativeOffsets;
    private final MatlabState fNewState;
    private int fStartingOffset;

    MatlabTokenInfo(IntBuffer tokens, IntBuffer tokenLengths, MatlabState newState, int startingOffset) {
        fTokens = tokens;
        fTokenLengths = tokenLengths;
        fNewState = newState;
        fStartingOffset = startingOffset;
        fRelativeOffsets = new int[tokens.length()];
        for (int i = 1; i < fRelativeOffsets.length; i++) {
            fRelativeOffsets[i] = fRelativeOffsets[i - 1] + tokenLengths.getAt(i - 1);
        }
    }

    public int getNumTokens() {
        return fTokens.length();
    }

    /** The raw id of the token at the index. */
    public int getToken(int index) {
        return fTokens.getAt(index);
    }

    public int getTokenLength(int index) {
        return fTokenLengths.getAt(index);
    }

    public int getOffset(int index) {
        return fStartingOffset + fRelativeOffsets[index];
    }

    /** Moves every token by the shift. */
    public void modifyOffsets(int shift) {
        fStartingOffset += shift;
    }

    public MatlabState getNewState() {
        return fNewState;
    }
}
