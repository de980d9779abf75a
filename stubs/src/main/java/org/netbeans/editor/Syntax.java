/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/**
 * A lexer over a char buffer. A subclass implements parseToken, which reads from buffer[offset] on,
 * moves offset past the token it recognises and returns its id; it returns null when it reaches
 * stopOffset in the middle of a token that the next buffer may finish (only when lastBuffer is
 * false), keeping its progress in state. storeState/loadState carry that progress across buffers.
 */
public abstract class Syntax {
    /** The state a lexer is in before any text. */
    public static final int INIT = -1;

    protected int state = INIT;
    protected char[] buffer;
    protected int offset;
    protected int tokenOffset;
    protected int tokenLength;
    protected TokenContextPath tokenContextPath;
    protected boolean lastBuffer;
    protected int stopOffset;
    protected int stopPosition;
    protected TokenID supposedTokenID;
    /** Characters of the unfinished token that were read before the current buffer's offset. */
    protected int preScan;

    /** The saved progress of a lexer at the end of a buffer. */
    public interface StateInfo {
        int getState();

        void setState(int state);

        int getPreScan();

        void setPreScan(int preScan);
    }

    public static class BaseStateInfo implements StateInfo {
        private int fState;
        private int fPreScan;

        public int getState() {
            return fState;
        }

        public void setState(int state) {
            fState = state;
        }

        public int getPreScan() {
            return fPreScan;
        }

        public void setPreScan(int preScan) {
            fPreScan = preScan;
        }
    }

    protected abstract TokenID parseToken();

    /**
     * The next token of the buffer, or null at its end. tokenOffset and tokenLength give where it
     * stands.
     */
    public TokenID nextToken() {
        if (offset >= stopOffset) {
            tokenOffset = offset;
            tokenLength = 0;
            return null;
        }
        supposedTokenID = null;
        TokenID id = parseToken();
        if (id != null) {
            tokenLength = offset - tokenOffset;
            tokenOffset = offset;
            preScan = 0;
            return id;
        }
        // parseToken stopped inside an unfinished token at the end of the buffer.
        tokenLength = 0;
        return null;
    }

    /**
     * Loads a buffer. offset is where lexing goes on; with a saved state its preScan characters
     * before offset are the start of the unfinished token and must be in the buffer.
     */
    public void load(StateInfo stateInfo, char[] buffer, int offset, int len, boolean lastBuffer,
                     int stopPosition) {
        this.buffer = buffer;
        this.offset = offset;
        this.stopOffset = offset + len;
        this.lastBuffer = lastBuffer;
        this.stopPosition = stopPosition;
        if (stateInfo == null) {
            loadInitState();
        } else {
            loadState(stateInfo);
        }
        this.tokenOffset = offset - preScan;
    }

    /** Moves lexing onto a new buffer that holds the same text, shifted. */
    public void relocate(char[] buffer, int offset, int len, boolean lastBuffer, int stopPosition) {
        this.buffer = buffer;
        this.lastBuffer = lastBuffer;
        int delta = offset - this.offset;
        this.offset += delta;
        this.tokenOffset += delta;
        this.stopOffset = offset + len;
        this.stopPosition = stopPosition;
    }

    public void loadInitState() {
        state = INIT;
        preScan = 0;
    }

    public void reset() {
        loadInitState();
        offset = 0;
        tokenOffset = 0;
        tokenLength = 0;
    }

    public void loadState(StateInfo stateInfo) {
        state = stateInfo.getState();
        preScan = stateInfo.getPreScan();
    }

    public void storeState(StateInfo stateInfo) {
        stateInfo.setState(state);
        stateInfo.setPreScan(offset - tokenOffset);
    }

    public StateInfo createStateInfo() {
        return new BaseStateInfo();
    }

    /** 0 when the lexer is now in the saved state, 1 otherwise. */
    public int compareState(StateInfo stateInfo) {
        return stateInfo != null && stateInfo.getState() == state
                && stateInfo.getPreScan() == offset - tokenOffset ? 0 : 1;
    }

    public int getTokenOffset() {
        return tokenOffset - tokenLength;
    }

    public int getTokenLength() {
        return tokenLength;
    }

    public TokenContextPath getTokenContextPath() {
        return tokenContextPath;
    }

    public TokenID getSupposedTokenID() {
        return supposedTokenID;
    }

    public int getOffset() {
        return offset;
    }

    public int getPreScan() {
        return preScan;
    }

    public int getState() {
        return state;
    }

    public String getStateName(int stateNumber) {
        return stateNumber == INIT ? "INIT" : "state " + stateNumber;
    }
}
