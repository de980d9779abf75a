package com.mathworks.widgets.text.matlab;

/**
 * A line-by-line lexer of an M-family language. tokenizeLines cuts the text into lines and lexes
 * each with lexLine, which carries what a line leaves open into the next through the state bytes.
 */
public abstract class MatlabLexer {
    private final MatlabTokenManager fManager;

    protected MatlabLexer(MatlabTokenManager manager) {
        fManager = manager;
    }

    /**
     * Lexes one line as LexicalAccumulator.doLexLine does: fills the arrays with the raw ids and
     * lengths of its tokens and updates state in place; returns {token count, 1 for an
     * executable line else 0}, with -1 as the count, and state untouched, when the arrays are too
     * short.
     */
    protected abstract int[] lexLine(LexicalBuffer buffer, int[] tokens, int[] tokenLengths, byte[] state);

    /** Whether the statement of the line before a row in this state goes on in the row. */
    public abstract boolean isContinLine(MatlabState state);

    /** Tokens of the text, from the given state; their offsets start at offset. */
    public MatlabTokenInfo tokenizeLines(MatlabState state, char[] text, int offset, int length) {
        LexicalAccumulator accumulator = new LexicalAccumulator(fManager, length, state.getState()) {
            @Override
            protected int[] doLexLine(LexicalBuffer buffer, int[] tokens, int[] tokenLengths, byte[] lineState) {
                return lexLine(buffer, tokens, tokenLengths, lineState);
            }
        };
        int end = offset + length;
        for (int start = offset; start < end; ) {
            int lineEnd = start;
            while (lineEnd < end && text[lineEnd++] != '\n') {
                // up to and with the line break
            }
            accumulator.lex(new LexicalBuffer(text, start, lineEnd - start));
            start = lineEnd;
        }
        return accumulator.createTokenInfo(offset);
    }

    /**
     * Tokens of the first text followed by the second, from the given state; their offsets start
     * at firstOffset.
     */
    public MatlabTokenInfo tokenizeLines(MatlabState state, char[] first, int firstOffset, int firstLength,
                                         char[] second, int secondOffset, int secondLength) {
        char[] text = new char[firstOffset + firstLength + secondLength];
        System.arraycopy(first, firstOffset, text, firstOffset, firstLength);
        System.arraycopy(second, secondOffset, text, firstOffset + firstLength, secondLength);
        return tokenizeLines(state, text, firstOffset, firstLength + secondLength);
    }
}
