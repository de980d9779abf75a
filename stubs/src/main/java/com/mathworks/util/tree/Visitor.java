/* Stand-in for the host's tree utilities: only the members this program calls. */
package com.mathworks.util.tree;

/** Called once for each node of a walk. */
public interface Visitor<T> {
    void visit(T node);
}
