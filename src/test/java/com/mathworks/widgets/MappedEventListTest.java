/*
 * Checks MappedEventList, which splits a source EventList into lists keyed by a function of each
 * element and keeps every such list in step with the source. The first test reads the lists for
 * two keys, then changes the source while a listener on one list records its contents. The second
 * test disposes the list for one key and checks when that list is really dropped from the cache
 * and detached from the source: not while few lists are cached, but once a hundred empty lists are
 * cached.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.widgets.glazedlists.DisposableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MappedEventListTest {
    @Test
    public void eachKeyGetsALiveSubListOfTheSource() {
        EventList<String> words = new BasicEventList<>();
        words.addAll(Arrays.asList("apple", "bean", "avocado"));
        // The key function takes each word's first letter, so "apple" and "avocado" go under 'a'
        // and "bean" goes under 'b'.
        MappedEventList<Character, String> byInitial = new MappedEventList<>(words, word -> word.charAt(0));
        DisposableList<String> a = byInitial.get('a');
        List<String> heard = new ArrayList<>();
        a.addListEventListener(new ListEventListener<String>() {
            public void listChanged(ListEvent<String> event) {
                // Snapshots the list's text on each change; the add and the remove below each give
                // one event, which makes two entries.
                heard.add(a.toString());
            }
        });
        assertEquals(Arrays.asList("apple", "avocado"), a);
        assertEquals(Arrays.asList("bean"), byInitial.get('b'));

        words.add("apricot");
        // Removing "apple" from the source must also remove it from the 'a' list, which keeps
        // source order: avocado, apricot.
        words.remove("apple");
        assertEquals(Arrays.asList("avocado", "apricot"), a);
        assertEquals(Arrays.asList("[apple, avocado, apricot]", "[avocado, apricot]"), heard);
    }

    @Test
    public void anEmptyListIsDroppedOnlyOnceAHundredCachedListsAreEmpty() {
        EventList<Integer> numbers = new BasicEventList<>();
        MappedEventList<Integer, Integer> byValue = new MappedEventList<>(numbers, n -> n);
        // Only key 0 is cached at this point, so this dispose keeps the list.
        byValue.get(0).dispose();
        // Still cached and attached: it fills when a matching element comes.
        DisposableList<Integer> first = byValue.get(0);
        numbers.add(0);
        assertEquals(Arrays.asList(0), first);
        numbers.clear();

        // Caches keys 1 to 99; with key 0 that makes a hundred cached lists, all of them empty
        // after the clear.
        for (int key = 1; key < 100; key++) {
            byValue.get(key);
        }
        byValue.get(0).dispose();
        // Dropped and detached: a new list for the key no longer shares the old one.
        numbers.add(0);
        assertEquals(Arrays.asList(0), byValue.get(0));
        // The old list gets no new element because the dispose detached it.
        assertEquals(Arrays.asList(), first);
    }
}
