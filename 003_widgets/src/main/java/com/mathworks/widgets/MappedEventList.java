package com.mathworks.widgets;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;

import com.mathworks.util.Converter;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Utility class to provide multiple {@link EventList}s from a single EventList via a specified
 * {@link Converter}.
 * </p>
 * 
 * @param <K> Type of the keys used to distinguish the various converted EventLists
 * @param <V> Type of the EventList elements
 * @see Converter
 * @see EventList
 */
public final class MappedEventList<K, V>
{
    private final EventList<V> fList;
    private final Converter<V, K> fKeyAccessor;
    /**
     * One FilterList per key, created on first request and shared by every later get call for that
     * key.
     */
    private final Map<K, FilterList<V>> fMap;

    /**
     * A cached list is dropped only once at least this many cached lists are empty.
     */
    private static final int EMPTY_LIMIT = 100;

    /**
     * <p>
     * Create a MappedEventList. This utility class is initialized with an original event list and
     * may then return reference to sub-lists grouped according to specified key values.
     * </p>
     * 
     * @param list The original EventList
     * @param accessor A <code>Converter</code> to map list elements to key values
     */
    public MappedEventList(EventList<V> list, Converter<V,K> accessor)
    {
        fList = list;
        fKeyAccessor = accessor;
        fMap = new HashMap<K, FilterList<V>>();
    }

    /**
     * <p>
     * Get a reference to the converted list for the given key.
     * </p>
     * 
     * @param key Key value for which to get the value list
     * @return A disposable reference to the list that corresponds to the key
     */
    public DisposableList<V> get(final K key)
    {
        FilterList<V> list = fMap.get(key);
        if (list == null) {
            list = new FilterList<V>(fList, new Matcher<V>()
            {
                public boolean matches(V item)
                {
                    // The converter must not return null for any element of the source list, since
                    // equals is called on its result.
                    return fKeyAccessor.convert(item).equals(key);
                }
            });
            fMap.put(key, list);
        }
        // Each call returns a new wrapper around the shared list, so callers dispose their
        // wrapper, not the cached list.
        return new DisposableList<V>(list)
        {
            @Override
            public void dispose()
            {
                // Only remove the map entry once enough empty lists have accumulated;
                // otherwise keep it so it can be reused for the same key later
                if (isEmpty()) {
                    int emptyLists = 0;
                    Iterator<FilterList<V>> filterLists = fMap.values().iterator();
                    // Counting stops at the limit, and this list is counted too.
                    while (filterLists.hasNext() && emptyLists < EMPTY_LIMIT) {
                        if (filterLists.next().isEmpty()) {
                            ++emptyLists;
                        }
                    }
                    // Below the limit, the empty list stays cached and attached to the source for
                    // reuse. Non-empty lists are never removed here.
                    if (emptyLists >= EMPTY_LIMIT) {
                        fMap.remove(key);
                        super.dispose();
                    }
                }
            }
        };
    }
}
