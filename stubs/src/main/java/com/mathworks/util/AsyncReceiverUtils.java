/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.Iterator;

public final class AsyncReceiverUtils {
    private AsyncReceiverUtils() {
    }

    /**
     * Runs the generators one after another, each once the one before has finished, all into the
     * one receiver; it is finished once, after the last generator or once it wants no more items.
     */
    public static <T> void chainInvoke(final Iterator<ParameterRunnable<AsyncReceiver<T>>> generators,
                                       final AsyncReceiver<T> out) {
        if (!generators.hasNext()) {
            out.finished();
            return;
        }
        generators.next().run(new AsyncReceiver<T>() {
            private boolean fStopped;

            public boolean receive(T item) {
                if (!fStopped) {
                    fStopped = !out.receive(item);
                }
                return !fStopped;
            }

            public void finished() {
                if (fStopped) {
                    out.finished();
                } else {
                    chainInvoke(generators, out);
                }
            }
        });
    }
}
