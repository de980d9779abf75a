package com.mathworks.widgets.text.matlab;

import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Works out the indent of a line of an M-family language from the tokens before it: a keyword
 * that continues or closes a block lines up with the block's start (case one level inside its
 * switch); another line lines up with the last line above that anchors it, one level deeper for
 * each block that line opens. Functions are indented by the formatter's function indenting
 * scheme, and the first row a statement continues onto gets one more level.
 */
public abstract class MatlabFormatSupport extends ExtFormatSupport {
    private final MatlabTokenManager fManager;
    private final MatlabLexer fLexer;
    private final Map<TokenItem, TokenItem> fStatementCache = new HashMap<TokenItem, TokenItem>();

    protected MatlabFormatSupport(MatlabTokenManager manager, MatlabLexer lexer, FormatWriter fw) {
        super(fw);
        fManager = manager;
        fLexer = lexer;
    }

    public MatlabTokenManager getManager() {
        return fManager;
    }

    /** The statement keywords that the block searches of this support stepped through. */
    protected Map<TokenItem, TokenItem> getStatementCache() {
        return fStatementCache;
    }

    /** Whether the function keyword starts a function nested in another one. */
    protected abstract boolean isNestedFunction(TokenItem functionToken);

    /** Whether the function keyword starts a function whose body is indented below it. */
    protected abstract boolean isIndentableFunction(TokenItem functionToken);

    public boolean isInsideBlockComment(TokenItem token) {
        return token.getTokenContextPath() == fManager.getTokenContextPath()
                && fManager.isBlockCommentToken(token.getTokenID());
    }

    /** Gives the position's line the indent its tokens and the tokens above call for. */
    public FormatTokenPosition indentLine(FormatTokenPosition pos) {
        FormatTokenPosition first = findLineFirstNonWhitespace(pos);
        TokenItem token = first != null ? first.getToken() : pos.getToken();
        if (token == null && getPreviousPosition(pos) != null) {
            token = getPreviousPosition(pos).getToken();
        }
        return changeLineIndent(pos, findIndent(token, continuationIndent(pos)));
    }

    private MatlabIndentingScheme getScheme() {
        return ((MatlabFormatter) getFormatWriter().getFormatter()).getFunctionIndentingScheme();
    }

    private int findIndent(TokenItem token, int continuationIndent) {
        int indent = -1;
        if (token != null) {
            TokenID id = token.getTokenID();
            TokenItem blockStart = fManager.findStatementStartForMid(token, fStatementCache);
            if (blockStart != null) {
                indent = lineIndent(blockStart) + (fManager.isSwitchToken(blockStart.getTokenID()) ? getShiftWidth() : 0);
            } else if (fManager.isFunctionToken(id) && isNestedFunction(token)) {
                TokenItem function = findFunction(token);
                indent = function != null ? lineIndent(function) + getShiftWidth() : -1;
            } else if (fManager.isFunctionToken(id) && getScheme() == MatlabIndentingScheme.ALL) {
                TokenItem function = findFunction(token);
                indent = function != null ? lineIndent(function) : -1;
            } else if (fManager.isEndToken(id)) {
                blockStart = fManager.findStatementStartForEnd(token);
                indent = blockStart != null ? lineIndent(blockStart) : -1;
            }
        }
        if (indent < 0) {
            indent = anchoredIndent(token);
            if (indent >= 0) {
                indent += continuationIndent;
            }
        }
        return Math.max(indent, 0);
    }

    /**
     * The indent from the last anchoring token above: an end that starts its line gives that
     * line's indent (less one level after a nested function's end, as the scheme says); any
     * other token, its line's indent plus a level for each block the line opens, less one for
     * each it closes. -1 when nothing above anchors.
     */
    private int anchoredIndent(TokenItem token) {
        TokenItem important = findImportantToken(token, null);
        if (important == null) {
            return -1;
        }
        MatlabIndentingScheme scheme = getScheme();
        TokenItem lineStart = findLineFirstNonWhitespace(getPosition(important, 0)).getToken();
        if (fManager.isStatementBlockEnd(important.getTokenID()) && important == lineStart) {
            int indent = tokenIndent(important);
            TokenItem blockStart = fManager.findStatementStartForEnd(important);
            if (scheme != MatlabIndentingScheme.ALL && blockStart != null && isNestedFunction(blockStart)
                    && (scheme == MatlabIndentingScheme.CLASSIC || !isInsideIndentableFunction(blockStart))) {
                indent -= getShiftWidth();
            }
            return indent;
        }
        int level = 0;
        TokenItem last = important;
        for (TokenItem t = important; t != null; t = findImportantToken(t, lineStart)) {
            last = t;
            TokenID id = t.getTokenID();
            if (fManager.isStatementBlockStart(id) || fManager.isMidStatementStart(id)) {
                boolean unindentedFunction = fManager.isFunctionToken(id) && scheme != MatlabIndentingScheme.ALL
                        && (scheme == MatlabIndentingScheme.CLASSIC || !isIndentableFunction(t));
                if (!unindentedFunction && (t == lineStart || fManager.isStatementBlockStart(id))) {
                    level++;
                }
            } else if (fManager.isStatementBlockEnd(id) && t != lineStart) {
                level--;
                TokenItem blockStart = fManager.findStatementStartForEnd(t);
                if (scheme == MatlabIndentingScheme.MIXED && blockStart != null && isNestedFunction(blockStart)
                        && !isInsideIndentableFunction(blockStart)) {
                    level--;
                }
            }
        }
        return tokenIndent(last) + level * getShiftWidth();
    }

    /**
     * One level more for the first row that a statement continues onto; one level less for a
     * row after a statement that went on over rows (blank rows between passed over); else 0.
     */
    private int continuationIndent(FormatTokenPosition pos) {
        BaseDocument doc = (BaseDocument) getFormatWriter().getDocument();
        int line = lineIndex(pos);
        if (isContinued(doc, line)) {
            return line > 0 && isContinued(doc, line - 1) ? 0 : getShiftWidth();
        }
        for (int above = line - 1; above >= 0; above--) {
            if (isContinued(doc, above)) {
                return -getShiftWidth();
            }
            int rowStart = Utilities.getRowStartFromLineOffset(doc, above);
            try {
                if (rowStart < 0 || !Utilities.isRowWhite(doc, rowStart)) {
                    return 0;
                }
            } catch (javax.swing.text.BadLocationException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Whether the statement of the row before the document's row goes on in it. */
    private boolean isContinued(BaseDocument doc, int line) {
        int rowStart = Utilities.getRowStartFromLineOffset(doc, line);
        Utilities.MarkInfo mark = rowStart < 0 ? null : Utilities.getLeftSyntaxMark(doc, rowStart);
        MatlabState state = mark == null || mark.getStateInfo() == null
                ? null : ((MatlabStateInfo) mark.getStateInfo()).getMatlabState();
        return state != null && fLexer.isContinLine(state);
    }

    /** Index of the position's line: the line breaks in the tokens before it. */
    private int lineIndex(FormatTokenPosition pos) {
        TokenItem t = pos.getToken();
        int upTo = pos.getOffset();
        if (t == null) {
            FormatTokenPosition before = getPreviousPosition(pos);
            t = before == null ? null : before.getToken();
            upTo = t == null ? 0 : t.getImage().length();
        }
        int lines = 0;
        for (; t != null; t = t.getPrevious(), upTo = Integer.MAX_VALUE) {
            String image = t.getImage();
            for (int i = 0; i < Math.min(upTo, image.length()); i++) {
                lines += image.charAt(i) == '\n' ? 1 : 0;
            }
        }
        return lines;
    }

    /** The indent of the token's line if it starts its line, else the indent it would be given. */
    private int lineIndent(TokenItem token) {
        if (findLineFirstNonWhitespace(getPosition(token, 0)).getToken() == token) {
            return tokenIndent(token);
        }
        return findIndent(token, 0);
    }

    /** The column of the first token of the token's line. */
    private int tokenIndent(TokenItem token) {
        FormatTokenPosition pos = getPosition(token, 0);
        FormatTokenPosition lineStart = findLineFirstNonWhitespace(pos);
        return getVisualColumnOffset(lineStart != null ? lineStart : pos);
    }

    private TokenItem findFunction(TokenItem token) {
        return fManager.findFunction(token, fStatementCache);
    }

    private boolean isInsideIndentableFunction(TokenItem token) {
        TokenItem function = findFunction(token);
        return function != null && isIndentableFunction(function);
    }

    /**
     * The first important token before the start token, back to the limit token with it; the
     * limit itself gives null.
     */
    private TokenItem findImportantToken(TokenItem start, TokenItem limit) {
        if (start == null || start == limit) {
            return null;
        }
        for (TokenItem t = start.getPrevious(); t != null; t = t.getPrevious()) {
            if (isImportant(t)) {
                return t;
            }
            if (t == limit) {
                return null;
            }
        }
        return null;
    }

    /**
     * Whether the token can anchor an indent: not whitespace (a cell marker may be), no part of a
     * block comment, and a comment only when it starts its line.
     */
    private boolean isImportant(TokenItem token) {
        TokenID id = token.getTokenID();
        boolean ownToken = token.getTokenContextPath() == fManager.getTokenContextPath();
        if (Character.isWhitespace(token.getImage().charAt(0)) && !fManager.isCodepadToken(id)) {
            return false;
        }
        if (ownToken && (fManager.isBlockCommentToken(id) || fManager.isBlockCommentStartOrEnd(id))) {
            return false;
        }
        return !(ownToken && fManager.isCommentToken(id))
                || findLineFirstNonWhitespace(getPosition(token, 0)).getToken() == token;
    }
}
