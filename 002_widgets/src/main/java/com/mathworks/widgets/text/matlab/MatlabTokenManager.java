package com.mathworks.widgets.text.matlab;

import java.util.Map;

import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/**
 * What the M-family lexer adaptor, block matching and formatting ask of a language's tokens:
 * the TokenID of each raw lexer id, which tokens open, continue and close statement blocks, and
 * searches for the matching block tokens in a token chain.
 */
public interface MatlabTokenManager {
    TokenID getTokenID(int rawTokenID);

    TokenContextPath getTokenContextPath();

    /** Whether the raw token id ends a statement. */
    boolean isImplicitEOL(int rawTokenID);

    boolean isStatementBlockStart(TokenID tokenID);

    boolean isStatementBlockEnd(TokenID tokenID);

    boolean isMidStatementStart(TokenID tokenID);

    boolean isCommentToken(TokenID tokenID);

    boolean isBlockCommentToken(TokenID tokenID);

    boolean isBlockCommentStartOrEnd(TokenID tokenID);

    /** Whether the token is a cell marker. */
    boolean isCodepadToken(TokenID tokenID);

    boolean isSwitchToken(TokenID tokenID);

    boolean isEndToken(TokenID tokenID);

    boolean isBadCharacterToken(TokenID tokenID);

    boolean isFunctionToken(TokenID tokenID);

    TokenID getIdentifierToken();

    TokenID[] getBracketSkipTokens();

    /** The block start that the end token closes, or null. */
    TokenItem findStatementStartForEnd(TokenItem endItem);

    /** The block start of a middle keyword such as else or case, or null. */
    TokenItem findStatementStartForMid(TokenItem midItem);

    TokenItem findStatementStartForMid(TokenItem midItem, Map<TokenItem, TokenItem> matchCache);

    /** The end that closes the block start, or null. */
    TokenItem findEndForStatementStart(TokenItem startItem);

    /** The function definition that encloses the token, or null. */
    TokenItem findFunction(TokenItem tokenItem, Map<TokenItem, TokenItem> matchCache);

    /**
     * The block start enclosing the token when its numeric id is tokenToFind, else null; the
     * token must be one of the acceptable ids.
     */
    TokenItem findTokenFromAcceptableSet(TokenItem tokenItem, int tokenToFind, TokenID[] acceptable,
                                         Map<TokenItem, TokenItem> matchCache);
}
