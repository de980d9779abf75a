/*
 * Answers structural questions about M-code tokens for the editor: which raw lexer IDs are
 * implicit line ends, which TokenIDs open, split or close statement blocks, which are comments,
 * and which may have whitespace changed around them. It keeps no per-document state. The one
 * shared instance from getInstance sends raw-ID lookups to MTokenContext.getTokenID and compares
 * TokenIDs only by numeric ID. findStatementStartForMid picks the keyword that opens the block for
 * a mid-statement token and hands the search, with the caller's cache, to
 * findTokenFromAcceptableSet in the base class.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.AbstractTokenManager;
import com.mathworks.widgets.text.matlab.MatlabTokenManager;

import java.util.Map;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/**
 * <code>MTokenManager</code> answers questions about M code tokens and
 * comments, such as which tokens start or end statement blocks and which
 * tokens are comments.
 */
public final class MTokenManager extends AbstractTokenManager {
    /**
     * Private so that INSTANCE is the only object; getInstance always returns it.
     */
    private MTokenManager() {}

    private static final MTokenManager INSTANCE = new MTokenManager();
    public static MatlabTokenManager getInstance() {
        return INSTANCE;
    }

    /**
     * getBracketSkipTokens returns this same array object on every call, so any change a caller
     * makes to an entry is seen by every other caller.
     */
    private static final TokenID[] BRACKET_SKIP_TOKENS = new TokenID[]{
            MTokenContext.LINE_COMMENT,
            MTokenContext.BLKCOM,
            MTokenContext.BLKEND,
            MTokenContext.BLKSTART,
            MTokenContext.CPAD,
            MTokenContext.PRAGMA,
            MTokenContext.STRING_LITERAL,
            MTokenContext.DUAL,
            MTokenContext.INCOMPLETE_STRING_LITERAL
    };

    public TokenID getTokenID(int rawTokenID) {
        return MTokenContext.getTokenID(rawTokenID);
    }

    public TokenContextPath getTokenContextPath() {
        return MTokenContext.contextPath;
    }

    public boolean isImplicitEOL(int rawTokenID) {
        // Works on raw lexer numbers rather than TokenID objects: only 103, 101 and 102 return
        // true.
        return ((rawTokenID == MTokenContext.IEOL_ID) ||
                (rawTokenID == MTokenContext.SEOL_ID) ||
                (rawTokenID == MTokenContext.CEOL_ID));
    }

    public boolean isStatementBlockStart(TokenID tokenID) {
        // Compares numeric IDs, so NESTED, which carries FUNCTION_ID, also counts as a block
        // start. NESTED_ID itself is not in the list.
        final int id = tokenID.getNumericID();
        return id == MTokenContext.FOR_ID ||
               id == MTokenContext.PARFOR_ID ||
               id == MTokenContext.IF_ID ||
               id == MTokenContext.WHILE_ID ||
               id == MTokenContext.TRY_ID ||
               id == MTokenContext.SWITCH_ID ||
               id == MTokenContext.FUNCTION_ID ||
               id == MTokenContext.CLASS_ID ||
               id == MTokenContext.PROPERTIES_ID ||
               id == MTokenContext.ENUMERATION_ID ||
               id == MTokenContext.SPMD_ID ||
               id == MTokenContext.RESERVED_34_ID ||
               id == MTokenContext.RESERVED_35_ID ||
               id == MTokenContext.EVENTS_ID ||
               id == MTokenContext.METHODS_ID ||
               id == MTokenContext.ARGUMENTS_BLOCK_ID;
    }

    public boolean isStatementBlockEnd(TokenID tokenID) {
        // Only END closes a block; mid-statement keywords are handled by isMidStatementStart
        // instead.
        return tokenIDEquals(MTokenContext.END, tokenID);
    }

    public boolean isMidStatementStart(TokenID tokenID) {
        final int id = tokenID.getNumericID();
        return id == MTokenContext.ELSE_ID ||
               id == MTokenContext.ELSEIF_ID ||
               id == MTokenContext.CATCH_ID ||
               id == MTokenContext.OTHERWISE_ID ||
               id == MTokenContext.CASE_ID;
    }

    public boolean isFunctionWithoutEnd(TokenID tokenID, BaseDocument doc) {
        // Since the check is numeric, NESTED also matches. The result is true only when
        // MTokenUtils.isNewStyle reports false for the document.
        return tokenIDEquals(MTokenContext.FUNCTION, tokenID) && !MTokenUtils.isNewStyle(doc);
    }

    public boolean isCommentToken(TokenID tokenID) {
        // Matches the numeric IDs 105, 109, 107, 106, 108 and 110.
        return tokenIDEquals(MTokenContext.LINE_COMMENT, tokenID) ||
                tokenIDEquals(MTokenContext.CPAD, tokenID) ||
                tokenIDEquals(MTokenContext.BLKCOM, tokenID) ||
                tokenIDEquals(MTokenContext.BLKSTART, tokenID) ||
                tokenIDEquals(MTokenContext.BLKEND, tokenID) ||
                tokenIDEquals(MTokenContext.PRAGMA, tokenID);
    }

    @Override
    public boolean isBlockCommentToken(TokenID tokenID) {
        return tokenIDEquals(MTokenContext.BLKCOM, tokenID);
    }

    public boolean isCodepadToken(TokenID tokenID) {
        return tokenIDEquals(MTokenContext.CPAD, tokenID);
    }

    public boolean isBlockCommentStartOrEnd(TokenID tokenID) {
        return tokenIDEquals(MTokenContext.BLKEND, tokenID) ||
               tokenIDEquals(MTokenContext.BLKSTART, tokenID);
    }

    public boolean canModifyWhitespace(TokenID tokenID) {
        switch (tokenID.getNumericID()) {
            case MTokenContext.WHITESPACE_ID:
            case MTokenContext.NEWLINE_ID:
            case MTokenContext.SEOL_ID:
            case MTokenContext.CEOL_ID:
            case MTokenContext.IEOL_ID:
            case MTokenContext.BLKSTART_ID:
            case MTokenContext.BLKEND_ID:
            case MTokenContext.CPAD_ID:
            case MTokenContext.TYPE_SECTION_ID:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null for any token other than catch, else, elseif, case or otherwise; for example,
     * an END item gives null. matchCache is passed to the search unchanged.
     */
    public TokenItem findStatementStartForMid(TokenItem tokenItem,
                                              Map<TokenItem,TokenItem> matchCache) {
        TokenItem blockStart = null;
        switch (tokenItem.getTokenID().getNumericID()) {
            case MTokenContext.CATCH_ID:
                blockStart = findTry(tokenItem, matchCache);
                break;
            case MTokenContext.ELSEIF_ID:
            case MTokenContext.ELSE_ID:
                blockStart = findIf(tokenItem, matchCache);
                break;
            case MTokenContext.CASE_ID:
            case MTokenContext.OTHERWISE_ID:
                blockStart = findSwitch(tokenItem, matchCache);
                break;
            default:
                break;
        }
        return blockStart;
    }

    public boolean isSwitchToken(TokenID tokenID) {
        return tokenIDEquals(tokenID, MTokenContext.SWITCH);
    }

    public boolean isEndToken(TokenID tokenID) {
        return tokenIDEquals(tokenID, MTokenContext.END);
    }

    public boolean isFunctionToken(TokenID tokenID) {
        return tokenIDEquals(tokenID, MTokenContext.FUNCTION);
    }

    public boolean isBadCharacterToken(TokenID tokenID) {
        return tokenIDEquals(tokenID, MTokenContext.BADCHAR);
    }

    /*
     * Finds any start of a function definition statement, which includes
     * nested functions.
     */
    public TokenItem findFunction(TokenItem tokenItem, Map<TokenItem,TokenItem> cache) {
        // FUNCTION_ID is the target, and both FUNCTION and NESTED are given as the acceptable set.
        return findTokenFromAcceptableSet(tokenItem,
                                          MTokenContext.FUNCTION_ID,
                                          new TokenID[]{MTokenContext.FUNCTION,
                                                        MTokenContext.NESTED},
                                          cache);
    }

    public TokenID getWhitespaceToken() {
        return MTokenContext.WHITESPACE;
    }

    public TokenID[] getBracketSkipTokens() {
        return BRACKET_SKIP_TOKENS;
    }

    public TokenID getIdentifierToken() {
        return MTokenContext.IDENTIFIER;
    }

    private TokenItem findIf(TokenItem elseItem, Map<TokenItem,TokenItem> matchCache) {
        // Searches for an IF_ID token, with else and elseif as the accepted mid-statement tokens.
        return findTokenFromAcceptableSet(elseItem,
                                          MTokenContext.IF_ID,
                                          new TokenID[]{MTokenContext.ELSE,
                                                        MTokenContext.ELSEIF},
                                          matchCache);

    }

    private TokenItem findTry(TokenItem catchItem, Map<TokenItem,TokenItem> matchCache) {
        return findTokenFromAcceptableSet(catchItem,
                                          MTokenContext.TRY_ID,
                                          new TokenID[]{MTokenContext.CATCH},
                                          matchCache);
    }

    private TokenItem findSwitch(TokenItem midStmtItem, Map<TokenItem,TokenItem> matchCache) {
        return findTokenFromAcceptableSet(midStmtItem,
                                          MTokenContext.SWITCH_ID,
                                          new TokenID[]{MTokenContext.CASE,
                                                        MTokenContext.OTHERWISE},
                                          matchCache);
    }

    /*
     * Token IDs are compared by their numeric IDs.
     */
    private static boolean tokenIDEquals(TokenID first, TokenID second) {
        // Two different objects with the same number count as equal; for example, NESTED equals
        // FUNCTION because both carry 1. A null argument throws NullPointerException.
        return first.getNumericID() == second.getNumericID();
    }
}
