/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** A test on objects of one type. */
public interface Predicate<T> {
    boolean accept(T object);
}
