package com.mathworks.widgets.text.mcode;

import java.util.Map;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.FormatSupport;

/**
 * A utility class that exposes methods for finding interesting positions in M code.
 * 
 * <p>
 * <b>This is an internally implemented class and is subject to change without
 * notice.</b>
 * 
 */
public class MTokenUtils {

    private MTokenUtils() {};
    
    /**
     * @param doc document
     * @param position ignores whitespace before the position
     * @return token id at the specified position
     * 
     */
    public static int getTokenID(BaseDocument doc, int position) throws BadLocationException {
        // The syntax support is cast to ExtSyntaxSupport, so the document's syntax support must be
        // of that type or a ClassCastException is thrown.
        final TokenID tk = ((ExtSyntaxSupport) doc.getSyntaxSupport()).getTokenID(position);

        //Need to return something here with non-null id. 
        if (tk == null) {
            throw new BadLocationException("There is no token at the specified position.", position);
        }
        return tk.getNumericID();
    }
    
    public static TokenItem getToken(BaseDocument doc, int position) throws BadLocationException {
        // The chain only runs to the end of the row holding position, so it never yields tokens
        // from the next row.
        return ((ExtSyntaxSupport) doc.getSyntaxSupport()).getTokenChain(position, Utilities.getRowEnd(doc, position));
    }

    public static boolean isFunctionWithoutEnd(int tokenId, BaseDocument doc){
        // True only when the file has no new-style classdefs. This runs isNewStyle, which lexes
        // the last row of the document on every call.
        return tokenId == 1 && !isNewStyle(doc);
    }
    
    public static boolean isStatementBlockStart(int tokenId) {
        // These numeric ids must match MTokenContext. Both findStatementStartForEnd and
        // findEndForStatementStart balance on this set and on isStatementBlockEnd, so adding or
        // dropping an id changes which start is paired with which end.
        return tokenId == 7
            || tokenId == 13
            || tokenId == 3
            || tokenId == 6
            || tokenId == 5
            || tokenId == 4
            // Function can start and end either of a statement block or a function block
            || tokenId == 1
            || tokenId == 25
            || tokenId == 28
            || tokenId == 32
            || tokenId == 33
            || tokenId == 34
            || tokenId == 35
            || tokenId == 31
            || tokenId == 30;  
    }

    public static boolean isMidStatementStart(int tokenId) {
        // Mid-statement tokens stop the backward scan in findStatement but leave the nesting level
        // in findStatementStartForEnd unchanged.
        return tokenId == 9 
            || tokenId == 10 
            || tokenId == 20
            || tokenId == 23
            || tokenId == 22;
    }

    public static boolean isStatementBlockEnd(int tokenId) {
        return tokenId == 8;
    }

    /**
     * Returns true if current file has new-style classdefs
     */
    public static boolean isNewStyle(BaseDocument doc){
        // An empty document has no last character to take a syntax mark from, so it is reported as
        // not new-style.
        int length = doc.getLength();
        if (length == 0) return false;
        
            // The last row is lexed again from the state stored at the nearest syntax mark, and
            // the lexer state reached at the end of the document decides the result.
            Utilities.MarkInfo markInfo = Utilities.getLeftSyntaxMark(doc, length - 1);

            if (markInfo != null) {
                try {
                    int startPos = Utilities.getRowStart(doc, length - 1);
                    final char[] chrs = doc.getText(startPos, length - startPos).toCharArray();
                    
                    MSyntax.MStateInfo info = (MSyntax.MStateInfo)markInfo.getStateInfo();

                    // Without a mark, or when the text cannot be read, the result falls back to
                    // false. The stack trace is printed only when the netbeans.debug.exceptions
                    // system property is true.
                    return MLexer.isNewStyle(MLexer.tokenizeLines(info.getStateInfo(), chrs, 0, length - startPos).getNewState());

                }catch(BadLocationException ex){
                    if (Boolean.getBoolean("netbeans.debug.exceptions")){
                        ex.printStackTrace();
                    }
                }
            }
        return false;
    }
    
    /**
     * Returns matching statement start for specified end token. Notice that this will not work for
     * if..elseif..else statements if token is not an end token.
     * Works only for the tokens within MTokenContext.contextPath. 
     * 
     * @param token token
     * @return matching statement start token
     */    
    public static TokenItem findStatementStartForEnd(TokenItem token) {
        return findStatementStartForEnd(token, MTokenContext.contextPath, null);
    }

    public static boolean isCommentToken(TokenItem token){
        if (token == null || token.getTokenID() == null){
            return false;
        }else{
            final TokenID tk = token.getTokenID();
            // Ids are compared by number, not by identity, so equal numeric ids from another
            // TokenID instance still count as comments.
            return (tokenIDEquals(MTokenContext.LINE_COMMENT, tk)
                 || tokenIDEquals(MTokenContext.CPAD, tk)
                 || tokenIDEquals(MTokenContext.BLKCOM, tk)
                 || tokenIDEquals(MTokenContext.BLKSTART, tk)
                 || tokenIDEquals(MTokenContext.BLKEND, tk)
                 || tokenIDEquals(MTokenContext.PRAGMA, tk)
                    );
        }
    }

    private static boolean tokenIDEquals(TokenID id1, TokenID id2){
        return id1.getNumericID() == id2.getNumericID();
    }

    static TokenItem findStatementStartForEnd(TokenItem token, TokenContextPath contextPath,
            Map<TokenItem, TokenItem> statementMap) {
        // Scans backwards. Each end met raises the level, and a start met at level zero is the
        // match. Example: for "if / while / end / end", the scan from the last end passes the
        // inner end (level 1) and the while (level 0), then returns the if.
        int nestedLevel = 0;
        TokenItem tmp;
        while (true) {
            // When statementMap is given, backward steps already taken are reused from it.
            tmp = findStatement(token, contextPath, statementMap);
            if (tmp == null) {
                return null;
            }
            if (isStatementBlockStart(tmp.getTokenID().getNumericID())) {
                if (nestedLevel == 0) {
                    return tmp;
                } else {
                    if (--nestedLevel < 0) {
                        return null;
                    }
                }
            } else if (isStatementBlockEnd(tmp.getTokenID().getNumericID())) {
                nestedLevel++;
            }
            token = tmp;
        }
    }

    /**
     * Returns matching statement start for specified 'else', 'elseif', 'catch', 'case' or 'otherwise' token.
     * Works only for the tokens within MTokenContext.contextPath. 
     * 
     * @param token token
     * @return matching statement start token
     */    
    public static TokenItem findStatementStartForMid(TokenItem token) {
        return findStatementStartForMid(token, MTokenContext.contextPath, null);
    }

    static TokenItem findStatementStartForMid(TokenItem token, TokenContextPath contextPath,
            Map<TokenItem, TokenItem> statementMap) {

        TokenItem match = null;

        // Ids other than those listed leave match null, so any other token returns null.
        switch (token.getTokenID().getNumericID()) {
            case 9: //else, elseif
            case 10:
                match = findIf(token, contextPath, statementMap);
                break;
            case 20: //catch
                match = findTry(token, contextPath, statementMap);
                break;
            case 22: //case, otherwise
            case 23:
                match = findSwitch(token, contextPath, statementMap);
                break;
        }

        return match;
    }

    /**
     * Returns matching end for specified statement start token. If statement spans over multiple
     * lines it returns end at the last line.
     * Expects that statement start token IS PROPERLY BALANCED with END statement.
     * 
     * @param token statement start token
     * @return matching end token
     */    
    public static TokenItem findEndForStatementStart(TokenItem token) {
        assert(token != null) : "Input tooken to findEndForStatementStart should not be null";
        // Runs forward and counts downward: each nested start takes the level to -1, 0 is restored
        // by its end, and the first end reached at level zero is returned. Example: for "for / if
        // / end / end", the if gives -1, the first end gives 0, and the second end is returned.
        int nestedLevel = 0;
        TokenItem tmp = token.getNext();
        while (tmp != null) {
            if (isStatementBlockEnd(tmp.getTokenID().getNumericID())) {
                if (nestedLevel == 0) {
                    return tmp;
                } else {
                    nestedLevel++;
                }
            } else if (isStatementBlockStart(tmp.getTokenID().getNumericID())) {
                nestedLevel--;
            }
            tmp = tmp.getNext();
        }
        // An unbalanced start with no closing end returns null.
        return null;
    }
    
    private static TokenItem findStatement(TokenItem token, TokenContextPath contextPath,
            Map<TokenItem, TokenItem> statementMap) {
        
        assert(token != null) : "Input token to findStatement should not be null";
        TokenItem match = null;

        // The map caches the nearest statement token before each token. A cached value is returned
        // without any scan, and nothing is cached when the scan finds none.
        if (statementMap != null) {
            match = statementMap.get(token);
        }
        if (match == null) {
            TokenItem prev = token.getPrevious();
            while (prev != null) {
                // Context paths are compared by reference, so tokens from embedded contexts are
                // skipped.
                if (prev.getTokenContextPath() == contextPath) {
                    if (isStatementBlockStart(prev.getTokenID().getNumericID())
                            || isStatementBlockEnd(prev.getTokenID().getNumericID())
                            || isMidStatementStart(prev.getTokenID().getNumericID())) {
                        if (statementMap != null) {
                            statementMap.put(token, prev);
                        }
                        return prev;
                    }
                }
                prev = prev.getPrevious();
            }
        }
        return match;
    }

    static TokenItem findTokenFromAcceptableSet(TokenItem token, int tokenToFind, TokenID[] acceptable, TokenContextPath contextPath,
        Map<TokenItem, TokenItem> statementMap) {
        
        // Make sure the start token is valid
        boolean accepted = false;
        // A null token, or one not in the acceptable set for contextPath, is rejected with
        // IllegalArgumentException before any search.
        if (token != null) {
            for (int i=0; i!=acceptable.length && !accepted; ++i) {
                accepted = FormatSupport.tokenEquals(token, acceptable[i], contextPath);
            }
        }

        if (!accepted) {
            throw new IllegalArgumentException("Cannot accept " + token + " when searching for ID " + tokenToFind);
        }
        
        return MTokenUtils.findSpecialTokenID(tokenToFind, token, contextPath, statementMap);
    }

    private static TokenItem findIf(TokenItem token, TokenContextPath contextPath, Map<TokenItem, TokenItem> statementMap) {
        return findTokenFromAcceptableSet(token, 3, new TokenID[] {MTokenContext.ELSE, MTokenContext.ELSEIF}, contextPath, statementMap);
    }

    private static TokenItem findTry(TokenItem token, TokenContextPath contextPath, Map<TokenItem, TokenItem> statementMap) {
        return findTokenFromAcceptableSet(token, 5, new TokenID[] {MTokenContext.CATCH}, contextPath, statementMap);
    }

    private static TokenItem findSwitch(TokenItem token, TokenContextPath contextPath, Map<TokenItem, TokenItem> statementMap) {
        return findTokenFromAcceptableSet(token, 4, new TokenID[] {MTokenContext.CASE, MTokenContext.OTHERWISE}, contextPath, statementMap);
    }

    private static TokenItem findSpecialTokenID(int id, TokenItem token, TokenContextPath contextPath, Map<TokenItem, TokenItem> statementMap) {
        TokenItem beginToken = findStatementStartForEnd(token, contextPath, statementMap);
        // The start found must have exactly the requested id. For example, a catch whose enclosing
        // block start has any id other than 5 gives null.
        if (beginToken != null && beginToken.getTokenID().getNumericID() == id) {
            return beginToken;
        } else {
            return null;
        }
    }

    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // METHODS FOR FINDING MCODE LINE START/END OFFSETS
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static int getMLineEnd(BaseDocument doc, int offset) throws BadLocationException {
        int lineOffset = Utilities.getLineOffset(doc, offset);
            
        // On the last row, or past it, there is no following row to test for continuation, so the
        // plain row end is used.
        if (lineOffset >= Utilities.getRowCount(doc) - 1) {
            // The last line is not terminated with '\n' but there is a row present. Use row end
            return Utilities.getRowEnd(doc, offset);                
        }
        
        int lastCharOffset = -1;
        int firstRowOffset = Utilities.getRowStartFromLineOffset(doc, lineOffset + 1);
        assert (firstRowOffset != -1);
        Utilities.MarkInfo markCurrent = Utilities.getLeftSyntaxMark(doc, firstRowOffset);
        // A continuation state in the syntax mark at the start of the next row means the M line
        // goes on there. Rows are followed down until a mark without that state, or the end of the
        // document.
        while ((markCurrent != null) 
                && (markCurrent.getStateInfo() != null) 
                && MLexer.isContinLine(((MSyntax.MStateInfo)markCurrent.getStateInfo()).getStateInfo())) 
        {
            lastCharOffset = markCurrent.getStartPos();
            firstRowOffset = Utilities.getRowStartFromLineOffset(doc, markCurrent.getLineNum()+1);
            
            if (firstRowOffset == -1) {
                // We are at the last row.
                break;
            }
            
            markCurrent = Utilities.getLeftSyntaxMark(doc, firstRowOffset);
        }

        // With no continuation the original offset stays and the current row's end is returned.
        if (lastCharOffset != -1) {
            offset = lastCharOffset;
        }
        return Utilities.getRowEnd(doc, offset);
    }

    public static int getMLineStart(BaseDocument doc, int offset) throws BadLocationException {
        int rowStart = Utilities.getRowStart(doc, offset);
        assert (rowStart != -1);
        Utilities.MarkInfo markCurrent = Utilities.getLeftSyntaxMark(doc, rowStart);
        // Rows are followed upward while the mark at the row start carries a continuation state,
        // so the result is the first row of the whole M line.
        while ((markCurrent != null) 
                && (markCurrent.getStateInfo() != null) 
                && MLexer.isContinLine(((MSyntax.MStateInfo)markCurrent.getStateInfo()).getStateInfo())) 
        {
            int prevLineOffset = Utilities.getRowStartFromLineOffset(doc, markCurrent.getLineNum()-1);
            if( prevLineOffset == -1 ){
                // We've reached the first line in the document
                break;
            }
            markCurrent = Utilities.getLeftSyntaxMark(doc, prevLineOffset);
            rowStart = prevLineOffset;
        }

        return rowStart;
    }
    
    
    /**
     * Returns true if the the string between startOffset, endOffset is a Matlab identifier.
     * 
     * @param doc Document to find the identifier in
     * @param startOffset 
     * @param endOffset
     * @return Returns true if the the selection is an identifier.
     * @throws BadLocationException
     */
    public static boolean isIdentifier(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException 
    {     
        ExtSyntaxSupport synSup = (ExtSyntaxSupport)doc.getSyntaxSupport();
        
        // Only the first token in the range is checked. The result does not show whether that
        // token covers the whole range up to endOffset.
        TokenItem tk = synSup.getTokenChain(startOffset, endOffset);
        
        return ((tk != null) && (tk.getTokenID().getNumericID() == MTokenContext.IDENTIFIER.getNumericID()));
    }
}
