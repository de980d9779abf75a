package com.mathworks.widgets.text.mcode;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Computes line indentation for M code from earlier tokens. It follows the formatter's function
 * indenting mode: AllFunctionIndent, MixedFunctionIndent or ClassicFunctionIndent.
 */
public class MFormatSupport extends ExtFormatSupport {

    private TokenContextPath fTokenContextPath;
    // One Map shared across all statement and token lookups.
    private final Map<TokenItem, TokenItem> fStatementCache;

    public MFormatSupport(FormatWriter formatWriter) {
        this(formatWriter, MTokenContext.contextPath);
    }

    public MFormatSupport(FormatWriter formatWriter, TokenContextPath contextPath) {
        super(formatWriter);
        fTokenContextPath = contextPath;
        fStatementCache = new HashMap<TokenItem, TokenItem>();
    }

    public TokenContextPath getTokenContextPath() {
        return fTokenContextPath;
    }

    /**
     * Only tokens in this context path count, so comments from embedded languages are ignored.
     */
    public boolean isComment(TokenItem token, int offset) {
        return MTokenUtils.isCommentToken(token) && token.getTokenContextPath() == fTokenContextPath;
    }

    public boolean isInsideBlockComment(TokenItem token) {
        TokenID id = token.getTokenID();
        return (token.getTokenContextPath() == fTokenContextPath) && (id == MTokenContext.BLKCOM);
    }

    /**
     * Unlike isInsideBlockComment, this also matches the start and end marker tokens.
     */
    public boolean isBlockComment(TokenItem token) {
        TokenID id = token.getTokenID();
        return isInsideBlockComment(token) ||
                (token.getTokenContextPath() == fTokenContextPath) &&
                     ((id == MTokenContext.BLKEND) || (id == MTokenContext.BLKSTART));
    }

    public TokenID getWhitespaceTokenID() {
        return MTokenContext.WHITESPACE;
    }

    public TokenContextPath getWhitespaceTokenContextPath() {
        return fTokenContextPath;
    }

    /**
     * Tokens from any other context path never have their whitespace changed.
     */
    public boolean canModifyWhitespace(TokenItem token) {
        if (token.getTokenContextPath() == MTokenContext.contextPath) {
            // Numeric IDs of the tokens whose whitespace may be modified
            switch (token.getTokenID().getNumericID()) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 106:
                case 108:
                case 109:
                case 116:
                    return true;
            }
        }

        return false;
    }

    private TokenItem findStatementStartForEnd(TokenItem endToken) {
        return MTokenUtils.findStatementStartForEnd(endToken, fTokenContextPath, fStatementCache);
    }

    /**
     * True only for a token with numeric ID 1 in a new-style document for which findFunction
     * returns a token.
     */
    private boolean isANestedFunction(TokenItem token) {
        return (token.getTokenID().getNumericID() == 1) &&
                MTokenUtils.isNewStyle((BaseDocument) getFormatWriter().getDocument()) &&
                (findFunction(token) != null);
    }

    private boolean isAMethodsFunction(TokenItem token) {
        return (token.getTokenID().getNumericID() == 1) &&
                (findMethods(token) != null);
    }

    /**
     * A token with no enclosing function is never inside a nested or methods function.
     */
    private boolean isInsideNestedOrMethods(TokenItem token) {
        TokenItem function = findFunction(token);
        return (function != null) &&  (isANestedFunction(function) || isAMethodsFunction(function));
    }

    private TokenItem findFunction(TokenItem startToken) {
        return findTokenFromAcceptableSet(startToken, 1, new TokenID[] { MTokenContext.FUNCTION,
                MTokenContext.NESTED });
    }

    private TokenItem findMethods(TokenItem startToken) {
        return findTokenFromAcceptableSet(startToken, 30, new TokenID[] { MTokenContext.FUNCTION,
                MTokenContext.NESTED });
    }

    private TokenItem findTokenFromAcceptableSet(TokenItem startToken, int desiredNumID, TokenID[] acceptableTokenIDs) {
        return MTokenUtils.findTokenFromAcceptableSet(startToken, desiredNumID, acceptableTokenIDs,
                fTokenContextPath, fStatementCache);
    }

    // Find indent level of the first visible token on the line containing 'basedOnToken'.
    private int getTokenIndent(TokenItem basedOnToken) {
        FormatTokenPosition basedOn = getPosition(basedOnToken, 0);
        FormatTokenPosition lineStart = findLineFirstNonWhitespace(basedOn);
        // On a line with no visible token, the token's own column is used instead.
        if (lineStart != null) {
            basedOn = lineStart;
        }

        return getVisualColumnOffset(basedOn);
    }

    // Get indent for the first visible token on the same line as 'basedOnToken'.
    private int getIndentLevelBasedOnPos(TokenItem basedOnToken) {
        FormatTokenPosition pos = getPosition(basedOnToken, 0);
        FormatTokenPosition ftp = findLineFirstNonWhitespace(pos);
        // This can recurse back into findIndent, which in turn calls this method again.
        if (ftp.getToken() == basedOnToken) {
            // If basedOnToken is the first visible token on its line,
            // copy indent of that line
            return getTokenIndent(basedOnToken);
        } else {
            // Recursively traverse downwards to find token on its line
            // to base indent on.
            return findIndent(basedOnToken, 0);
        }
    }

    /**
     * The result is never negative. additionalIndent is added only on the fallback path below, so
     * continuation indent is ignored when a statement start is found.
     */
    private int findIndent(TokenItem midToken, int additionalIndent) {
        int indent = -1;

        if (midToken != null) {
            // Try to base indent on the first visible token in the enclosing or
            // previous statement (e.g. if(...) for else statement inside the if-block)
            TokenItem basedOnToken = MTokenUtils.findStatementStartForMid(midToken, fTokenContextPath, fStatementCache);

            if (basedOnToken != null) {
                indent = getIndentLevelBasedOnPos(basedOnToken);

                // Statements whose start has numeric ID 4 put their contents one shift width
                // deeper.
                if (basedOnToken.getTokenID().getNumericID() == 4) {
                    indent += getShiftWidth();
                }
            } else {
                switch (midToken.getTokenID().getNumericID()) {
                    case 1:
                        if (isANestedFunction(midToken)) {
                            TokenItem function = findFunction(midToken);
                            if (function != null) {
                                // A nested function is indented one level past the function that
                                // contains it.
                                indent = getIndentLevelBasedOnPos(function) + getShiftWidth();
                            }
                            break;
                        }
                        // In the other modes indent stays -1 here, so the fallback path below
                        // decides.
                        if (getFunctionIndentingType().equals("AllFunctionIndent")) {
                            TokenItem function = findFunction(midToken);
                            if (function != null) {
                                indent = getIndentLevelBasedOnPos(function);
                            }
                        }
                        break;
                    case 8:
                        // Special case for 'end': base the indent on the
                        // corresponding block start.
                        TokenItem blockStart = findStatementStartForEnd(midToken);
                        if (blockStart != null) {
                            indent = getIndentLevelBasedOnPos(blockStart);
                        }
                        break;
                }
            }
        }
        // If the token is not inside the 'block' statements, try to find
        // the indent level based on the token before this to which the line is to be matched.
        if (indent < 0) {
            // find an 'important' token, ie a token which doesn't have a match.
            // this is one which indicates the current block etc
            TokenItem important = findImportantToken(midToken, null, true);
            if (important != null) {
                // make sure we get the first non-white position on the line that the important token is on.
                FormatTokenPosition lineStart = findLineFirstNonWhitespace(getPosition(important, 0));

                // if the important token is an "end" token situated on the first visible position
                // on the line, copy its indent.
                if (MTokenUtils.isStatementBlockEnd(important.getTokenID().getNumericID()) &&
                    important == lineStart.getToken())
                    {
                    indent = getTokenIndent(important);

                    // in MixedFunctionIndent and ClassicFunctionIndent modes,
                    // outdent copied indent by one level when aligning text
                    // after 'end' of function defined at the top level of a function file
                    String functionIndentType = getFunctionIndentingType();
                    if (functionIndentType.equals("MixedFunctionIndent") ||
                        functionIndentType.equals("ClassicFunctionIndent")) {
                        TokenItem blockStart = findStatementStartForEnd(lineStart.getToken());
                        if (blockStart != null && isANestedFunction(blockStart)) {
                            // Unconditionally outdent if working in ClassicFunctionIndent
                            // mode, otherwise check if block-start is defined in a file or class method
                            if ((functionIndentType.equals("ClassicFunctionIndent")) ||
                                ((blockStart != null) && (!isInsideNestedOrMethods(blockStart)))) {
                                // Ends up one level to the left of the copied indent.
                                indent -= getShiftWidth();
                            }
                        }
                    }
                } else if (lineStart != null) {
                    // here we need to increment/decrement the indent level
                    // based on the context itself, not the context that is being aligned against.

                    // walk the important tokens on the line, counting block starts and ends.
                    int currentIndLev = 0;

                    String functionIndentType = getFunctionIndentingType();

                    // Walks the important tokens back from the reference token to the first token
                    // on its line, counting levels opened minus levels closed. For example, with a
                    // shift width of 4, a line starting at column 8 with one unopened block gives
                    // an indent of 12.
                    TokenItem prevImportant = important;
                    while (important != null) {
                        prevImportant = important;
                        // The next token is fetched before any continue, so the loop never
                        // revisits the same token.
                        important = findImportantToken(important, lineStart.getToken(), true);

                        int impTokID = prevImportant.getTokenID().getNumericID();
                        // block starts raise the level; mid-statement starts
                        // only count when they begin the line.
                        if (isIndentBlockStart(impTokID)) {

                            if (impTokID == 1) {
                                if (!functionIndentType.equals("AllFunctionIndent")) {
                                    // for classic mode, don't indent FUNCTION statement
                                    if (!(isANestedFunction(prevImportant) ||
                                        isAMethodsFunction(prevImportant)) ||
                                        functionIndentType.equals("ClassicFunctionIndent")) {
                                        continue;
                                    }
                                }
                            }
                            // A mid-statement start only raises the level when it begins the line.
                            // A full block start raises it anywhere on the line.
                            if (prevImportant == lineStart.getToken()) {
                                currentIndLev++;
                            } else {
                                if (MTokenUtils.isStatementBlockStart(impTokID)) {
                                    currentIndLev++;
                                }
                            }
                        } else if (MTokenUtils.isStatementBlockEnd(impTokID) && prevImportant != lineStart.getToken()) {
                            currentIndLev--;
                            if (getFunctionIndentingType().equals("MixedFunctionIndent")) {
                                TokenItem blockStart = findStatementStartForEnd(prevImportant);
                                if ((blockStart != null) && isANestedFunction(blockStart) &&
                                    !isInsideNestedOrMethods(blockStart)) {
                                    currentIndLev--;
                                }
                            }
                        }
                    }

                    indent = getTokenIndent(prevImportant) + currentIndLev * getShiftWidth();
                }
            }
            indent += additionalIndent;    // Add lineContinuationIndent
        }
        // Outdents and the negative continuation correction can push the value below zero.
        if (indent < 0) {
            indent = 0;
        }

        return indent;
    }

    /**
     * A cursorOffset of -1 skips the syntax-mark lookup, so no continuation adjustment is made.
     */
    public FormatTokenPosition indentLine(FormatTokenPosition pos, int cursorOffset) {
        BaseDocument doc = (BaseDocument) getFormatWriter().getDocument();
        Utilities.MarkInfo contextInfo = (cursorOffset != -1) ?
                Utilities.getLeftSyntaxMark(doc, cursorOffset) : null;

        int lineContinAdditionalIndent = 0;
        if ((contextInfo != null) && MLexer.isContinLine(((MSyntax.MStateInfo) contextInfo.getStateInfo()).getStateInfo())) {
            Utilities.MarkInfo previousContextInfo = (contextInfo.getStartPos() > 0) ?
                    Utilities.getLeftSyntaxMark(doc, contextInfo.getStartPos() - 1) : null;

             // Only the first line of a continuation run gets the extra shift width. A line whose
             // previous mark is also a continuation gets none.
             boolean addIndentationForLineContin = (previousContextInfo == null) || (previousContextInfo.getLineNum() - 1 < 0) ||
                                                   !MLexer.isContinLine(((MSyntax.MStateInfo) previousContextInfo.getStateInfo()).getStateInfo());

             if (addIndentationForLineContin) {
                 lineContinAdditionalIndent = getShiftWidth();;
             }
        } else if ((contextInfo != null) && (contextInfo.getStateInfo() != null) &&
                    !MLexer.isContinLine(((MSyntax.MStateInfo) contextInfo.getStateInfo()).getStateInfo())) {
            // For a line that is not a continuation, blank lines are skipped backwards. If the
            // nearest earlier context is a continuation, one shift width is removed to undo that
            // indent.
            try {
                boolean scannedPastBlankLines = false;
                boolean continLineContext = false;
                while (!scannedPastBlankLines) {
                    boolean beforeLineWasBlank = Utilities.isRowWhite(doc,
                            Utilities.getRowStartFromLineOffset(doc, contextInfo.getLineNum() - 1));
                    // We are moving to the previous contextInfo regardless of whether the current
                    // contextInfo's line is blank.
                    contextInfo = (contextInfo.getStartPos() > 0) ? Utilities.getLeftSyntaxMark(doc, contextInfo.getStartPos() - 1) : null;
                    if ((contextInfo != null) && (contextInfo.getStateInfo() != null) && MLexer.isContinLine(((MSyntax.MStateInfo) contextInfo.getStateInfo()).getStateInfo())) {
                        continLineContext = true;
                        scannedPastBlankLines = true;
                    } else if (!beforeLineWasBlank || (contextInfo == null)) {
                        scannedPastBlankLines = true;
                    }    // else the line was empty and context is not null
                }
                if (continLineContext) {
                    lineContinAdditionalIndent = -getShiftWidth();
                }
            } catch (BadLocationException ble) {
                // Otherwise the failure is silent and no continuation adjustment is made.
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    ble.printStackTrace();
                }
            }
        }

        FormatTokenPosition firstNonWhitePos = findLineFirstNonWhitespace(pos);
        int indentLevel;
        if (firstNonWhitePos != null) {
            // Base the indent on the first non-white token of the line.
            indentLevel = findIndent(firstNonWhitePos.getToken(), lineContinAdditionalIndent);
        } else {
            // A blank line has no visible token, so the position's own token is used.
            indentLevel = findIndent(pos.getToken(), lineContinAdditionalIndent);
        }
        return changeLineIndent(pos, indentLevel);
    }

    private static boolean isIndentBlockStart(int tokenNumID) {
        return MTokenUtils.isStatementBlockStart(tokenNumID) ||
                MTokenUtils.isMidStatementStart(tokenNumID);
    }

    @Override
    public boolean isImportant(TokenItem token, int offset) {
        assert (token != null) : "Token passed in cannot be null";

        // Whitespace never anchors indentation, except for CPAD tokens.
        if (isWhitespace(token, offset) && !MTokenContext.CPAD.equals(token.getTokenID())) {
            return false;
        }

        // Block comment tokens, including their markers, are never used to derive indentation.
        if (isBlockComment(token)) {
            return false;
        }

        // a comment is only important when it is the first token on its line
        if (isComment(token, offset)) {
            FormatTokenPosition startLine = findLineFirstNonWhitespace(getPosition(token, offset));
            if (startLine.getToken() != token) {
                return false;
            }
        }

        return true;
    }

    /**
     * The formatter must be an MFormatter, or this cast throws ClassCastException.
     */
    private String getFunctionIndentingType() {
        return ((MFormatter) getFormatWriter().getFormatter()).getFunctionIndentingType();
    }
}
