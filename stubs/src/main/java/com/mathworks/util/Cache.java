/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values loaded on first request through a loader and kept for later ones; at most the given
 * number of entries stay, the least recently used going first.
 */
public class Cache<K, V> {
    private final Loader<K, V> fLoader;
    private final Map<K, V> fValues;

    public Cache(Loader<K, V> loader, final int maxSize) {
        fLoader = loader;
        fValues = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) throws IOException {
        V value = fValues.get(key);
        if (value == null && !fValues.containsKey(key)) {
            value = fLoader.load(key);
            fValues.put(key, value);
        }
        return value;
    }

    /** Makes the value of a key the cache does not hold yet. */
    public interface Loader<K, V> {
        V load(K key) throws IOException;
    }
}
