package com.mathworks.widgets.text.matlab;

import java.util.Map;

import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.FormatSupport;

/**
 * The block searches of a MatlabTokenManager, on the language's block start, middle and end
 * tokens. A search steps from one statement keyword to the next in the token chain, and keeps
 * the steps it took in the match cache when one is given.
 */
public abstract class AbstractTokenManager implements MatlabTokenManager {

    public TokenItem findStatementStartForEnd(TokenItem endItem) {
        return findStatementStartForEnd(endItem, null);
    }

    public TokenItem findStatementStartForMid(TokenItem midItem) {
        return findStatementStartForMid(midItem, null);
    }

    public TokenItem findEndForStatementStart(TokenItem startItem) {
        int depth = 0;
        for (TokenItem t = startItem.getNext(); t != null; t = t.getNext()) {
            if (isStatementBlockEnd(t.getTokenID())) {
                if (depth-- == 0) {
                    return t;
                }
            } else if (isStatementBlockStart(t.getTokenID())) {
                depth++;
            }
        }
        return null;
    }

    public TokenItem findTokenFromAcceptableSet(TokenItem tokenItem, int tokenToFind, TokenID[] acceptable,
                                                Map<TokenItem, TokenItem> matchCache) {
        boolean accepted = false;
        for (TokenID id : acceptable) {
            accepted |= FormatSupport.tokenEquals(tokenItem, id, getTokenContextPath());
        }
        if (!accepted) {
            throw new IllegalArgumentException("Cannot accept " + tokenItem + " when searching for ID " + tokenToFind);
        }
        TokenItem start = findStatementStartForEnd(tokenItem, matchCache);
        return start != null && start.getTokenID().getNumericID() == tokenToFind ? start : null;
    }

    /**
     * Walks back over the statement keywords before the token: each end met opens one more block
     * to pass over, and the first block start outside them all is the one returned.
     */
    private TokenItem findStatementStartForEnd(TokenItem item, Map<TokenItem, TokenItem> matchCache) {
        int depth = 0;
        for (TokenItem t = previousStatement(item, matchCache); t != null; t = previousStatement(t, matchCache)) {
            if (isStatementBlockStart(t.getTokenID())) {
                if (depth-- == 0) {
                    return t;
                }
            } else if (isStatementBlockEnd(t.getTokenID())) {
                depth++;
            }
        }
        return null;
    }

    /** The nearest block start, middle or end keyword of this language before the token, or null. */
    private TokenItem previousStatement(TokenItem item, Map<TokenItem, TokenItem> matchCache) {
        TokenItem found = matchCache == null ? null : matchCache.get(item);
        for (TokenItem t = item.getPrevious(); found == null && t != null; t = t.getPrevious()) {
            TokenID id = t.getTokenID();
            if (t.getTokenContextPath() == getTokenContextPath()
                    && (isStatementBlockStart(id) || isStatementBlockEnd(id) || isMidStatementStart(id))) {
                found = t;
                if (matchCache != null) {
                    matchCache.put(item, t);
                }
            }
        }
        return found;
    }
}
