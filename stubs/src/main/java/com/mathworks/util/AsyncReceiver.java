/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/**
 * Takes items that come one at a time, maybe on another thread. receive returns whether more
 * items are wanted; finished is called once, after the last one.
 */
public interface AsyncReceiver<T> {
    boolean receive(T item);

    default void finished() {
    }
}
