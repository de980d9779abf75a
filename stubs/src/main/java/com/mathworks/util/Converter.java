/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** Turns an object of one type into one of another. */
public interface Converter<S, T> {
    T convert(S object);
}
