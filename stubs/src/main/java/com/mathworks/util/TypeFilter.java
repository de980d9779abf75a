/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins a batch of requests into one that runs each kind of request once per target: of several
 * requests of the same class for the same target, the first one stands.
 */
public class TypeFilter<T> implements Combiner<TypeFilter.TargetedRequest<T>, TypeFilter.TargetedRequest<T>> {
    /** A request that does its work for one target. */
    public interface TargetedRequest<T> extends Runnable {
        T getTarget();
    }

    public TargetedRequest<T> combine(List<TargetedRequest<T>> input) {
        final Map<List<Object>, TargetedRequest<T>> kept = new LinkedHashMap<List<Object>, TargetedRequest<T>>();
        for (TargetedRequest<T> request : input) {
            final List<Object> key = new ArrayList<Object>(2);
            key.add(request.getClass());
            key.add(request.getTarget());
            if (!kept.containsKey(key)) {
                kept.put(key, request);
            }
        }
        return new TargetedRequest<T>() {
            public T getTarget() {
                return null;
            }

            public void run() {
                for (TargetedRequest<T> request : kept.values()) {
                    request.run();
                }
            }
        };
    }
}
