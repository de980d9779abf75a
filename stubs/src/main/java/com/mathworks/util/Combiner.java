/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.List;

/** Joins a list of values into one. */
public interface Combiner<I, O> {
    O combine(List<I> input);
}
