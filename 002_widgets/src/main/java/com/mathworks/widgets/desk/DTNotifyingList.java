/*
 * Wraps an ArrayList and reports every structural change to its listeners. add(int, T) and
 * remove(int) carry AbstractList's other mutators, such as add(T) and clear, and report the
 * affected index; move and reorder send their own events. Each notification runs over a copy of
 * the listener list, so a listener may add or remove listeners while being told.
 */
package com.mathworks.widgets.desk;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list that tells its listeners of each object added, removed or moved, and of a new order.
 */
public class DTNotifyingList<T> extends AbstractList<T> {
    /** Hears the changes of a notifying list. */
    public interface Listener<T> {
        /**
         * The index is where the object now sits.
         */
        void objectAdded(DTNotifyingList list, T object, int index);

        /**
         * The index is where the object sat before it was removed.
         */
        void objectRemoved(DTNotifyingList list, T object, int index);

        void objectMoved(DTNotifyingList list, T object, int oldIndex, int newIndex);

        void objectsReordered(DTNotifyingList list);
    }

    private final List<T> fItems = new ArrayList<T>();
    private final List<Listener<T>> fListeners = new ArrayList<Listener<T>>();

    public void addListener(Listener<T> listener) {
        fListeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        fListeners.remove(listener);
    }

    @Override
    public T get(int index) {
        return fItems.get(index);
    }

    @Override
    public int size() {
        return fItems.size();
    }

    @Override
    public void add(int index, T object) {
        fItems.add(index, object);
        // Bumping modCount keeps AbstractList's iterators fail-fast after a change.
        modCount++;
        for (Listener<T> listener : new ArrayList<Listener<T>>(fListeners)) {
            listener.objectAdded(this, object, index);
        }
    }

    @Override
    public T remove(int index) {
        T object = fItems.remove(index);
        modCount++;
        for (Listener<T> listener : new ArrayList<Listener<T>>(fListeners)) {
            listener.objectRemoved(this, object, index);
        }
        return object;
    }

    /** Moves the object at oldIndex to newIndex, the others shifting to make room. */
    public void move(int oldIndex, int newIndex) {
        // Equal indices send no event.
        if (oldIndex == newIndex) {
            return;
        }
        // newIndex is the object's final index: move(0, 2) on [a, b, c] leaves [b, c, a].
        T object = fItems.remove(oldIndex);
        fItems.add(newIndex, object);
        for (Listener<T> listener : new ArrayList<Listener<T>>(fListeners)) {
            listener.objectMoved(this, object, oldIndex, newIndex);
        }
    }

    /** Puts the objects in the comparator's order. */
    public void reorder(Comparator<? super T> comparator) {
        // The snapshot lets listeners hear objectsReordered only when sorting actually changed the
        // order, as judged by equals; the sort is stable, so equal objects keep their places.
        List<T> before = new ArrayList<T>(fItems);
        Collections.sort(fItems, comparator);
        if (!before.equals(fItems)) {
            for (Listener<T> listener : new ArrayList<Listener<T>>(fListeners)) {
                listener.objectsReordered(this);
            }
        }
    }
}
