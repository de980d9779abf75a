/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** Code that runs on a value it is given. */
public interface ParameterRunnable<T> {
    void run(T parameter);
}
