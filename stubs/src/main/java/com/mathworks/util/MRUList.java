/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.Iterator;
import java.util.LinkedList;

/** Values, most recently added first; past the size limit the least recently added drop out. */
public class MRUList<T> implements Iterable<T> {
    private final int fLimit;
    private final LinkedList<T> fItems = new LinkedList<T>();

    public MRUList(int limit) {
        fLimit = limit;
    }

    public synchronized void add(T item) {
        fItems.remove(item);
        fItems.addFirst(item);
        while (fItems.size() > fLimit) {
            fItems.removeLast();
        }
    }

    public synchronized void remove(Object item) {
        fItems.remove(item);
    }

    public synchronized boolean contains(Object item) {
        return fItems.contains(item);
    }

    public synchronized int size() {
        return fItems.size();
    }

    public synchronized Iterator<T> iterator() {
        return new LinkedList<T>(fItems).iterator();
    }

    /** The values, most recent first, in the given array when it is large enough, else in a new one. */
    @SuppressWarnings("unchecked")
    public synchronized T[] toArray(T[] array) {
        return array == null ? (T[]) fItems.toArray() : fItems.toArray(array);
    }
}
