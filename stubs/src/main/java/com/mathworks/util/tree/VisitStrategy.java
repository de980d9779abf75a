/* Stand-in for the host's tree utilities: only the members this program calls. */
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

/** How a tree walk picks nodes: those the predicate accepts. */
public class VisitStrategy<T> {
    private final Predicate<T> fPredicate;

    public VisitStrategy(Predicate<T> predicate) {
        fPredicate = predicate;
    }

    boolean accepts(T node) {
        return fPredicate.accept(node);
    }
}
