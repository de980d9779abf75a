/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** Code that runs and gives back a value. */
public interface ReturnRunnable<T> {
    T run();
}
