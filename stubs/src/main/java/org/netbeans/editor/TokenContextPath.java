/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A chain of token contexts, innermost first. The full name of a token in a path is the name
 * prefixes of its contexts, outermost first, followed by the token's name.
 */
public final class TokenContextPath {
    private static final Map<java.util.List<TokenContext>, TokenContextPath> PATHS = new HashMap<>();

    private final TokenContext[] fContexts;
    private final String fNamePrefix;

    private TokenContextPath(TokenContext[] contexts) {
        fContexts = contexts;
        StringBuilder sb = new StringBuilder();
        for (int i = contexts.length - 1; i >= 0; i--) {
            sb.append(contexts[i].getNamePrefix());
        }
        fNamePrefix = sb.toString();
    }

    static synchronized TokenContextPath get(TokenContext[] contexts) {
        return PATHS.computeIfAbsent(Arrays.asList(contexts.clone()), k -> new TokenContextPath(contexts.clone()));
    }

    static TokenContextPath append(TokenContextPath outer, TokenContextPath inner) {
        TokenContext[] all = new TokenContext[outer.fContexts.length + inner.fContexts.length];
        System.arraycopy(inner.fContexts, 0, all, 0, inner.fContexts.length);
        System.arraycopy(outer.fContexts, 0, all, inner.fContexts.length, outer.fContexts.length);
        return get(all);
    }

    public TokenContext[] getContexts() {
        return fContexts.clone();
    }

    public boolean contains(TokenContextPath tcp) {
        if (tcp.fContexts.length > fContexts.length) {
            return false;
        }
        int off = fContexts.length - tcp.fContexts.length;
        for (int i = 0; i < tcp.fContexts.length; i++) {
            if (fContexts[off + i] != tcp.fContexts[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean inContext(TokenContext tc) {
        for (TokenContext c : fContexts) {
            if (c == tc) {
                return true;
            }
        }
        return false;
    }

    public String getNamePrefix() {
        return fNamePrefix;
    }

    public String getFullTokenName(TokenCategory tokenIDOrCategory) {
        return getFullTokenName(tokenIDOrCategory.getName());
    }

    public String getFullTokenName(String tokenName) {
        return fNamePrefix + tokenName;
    }

    public String toString() {
        return "TokenContextPath" + Arrays.toString(fContexts);
    }
}
