/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of token ids with a name prefix that becomes part of their setting names, and the child
 * contexts that a lexer of this context may switch into.
 */
public class TokenContext {
    private final String fNamePrefix;
    private final TokenContext[] fChildren;
    private final Set<TokenID> fTokenIDs = new LinkedHashSet<>();
    private final Map<TokenContextPath, TokenContextPath> fPaths = new LinkedHashMap<>();
    private final TokenContextPath fContextPath;

    public TokenContext(String namePrefix) {
        this(namePrefix, new TokenContext[0]);
    }

    public TokenContext(String namePrefix, TokenContext[] children) {
        fNamePrefix = namePrefix;
        fChildren = children == null ? new TokenContext[0] : children;
        fContextPath = TokenContextPath.get(new TokenContext[] {this});
    }

    public String getNamePrefix() {
        return fNamePrefix;
    }

    public TokenContext[] getChildren() {
        return fChildren;
    }

    public TokenID[] getTokenIDs() {
        return fTokenIDs.toArray(new TokenID[0]);
    }

    protected void addTokenID(TokenID id) {
        fTokenIDs.add(id);
    }

    /** Adds every public static TokenID field that the subclass declares. */
    protected void addDeclaredTokenIDs() throws IllegalAccessException {
        for (Field f : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && TokenID.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                Object id = f.get(null);
                if (id != null) {
                    addTokenID((TokenID) id);
                }
            }
        }
    }

    public TokenContextPath getContextPath() {
        return fContextPath;
    }

    /** The path of this context placed inside the given parent path. */
    public TokenContextPath getContextPath(TokenContextPath parentPath) {
        if (parentPath == null) {
            return fContextPath;
        }
        TokenContext[] parent = parentPath.getContexts();
        TokenContext[] all = new TokenContext[parent.length + 1];
        all[0] = this;
        System.arraycopy(parent, 0, all, 1, parent.length);
        return TokenContextPath.get(all);
    }

    /** This context's path and the paths of all its children below it. */
    public TokenContextPath[] getAllContextPaths() {
        List<TokenContextPath> out = new ArrayList<>();
        out.add(fContextPath);
        for (TokenContext child : fChildren) {
            for (TokenContextPath p : child.getAllContextPaths()) {
                out.add(TokenContextPath.append(fContextPath, p));
            }
        }
        return out.toArray(new TokenContextPath[0]);
    }
}
