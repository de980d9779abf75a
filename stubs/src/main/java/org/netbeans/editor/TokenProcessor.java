/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Receives the tokens of a document's text; token returns false to stop. */
public interface TokenProcessor {
    boolean token(TokenID tokenID, TokenContextPath tokenContextPath, int tokenBufferOffset, int tokenLength);

    int eot(int offset);

    void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer);
}
