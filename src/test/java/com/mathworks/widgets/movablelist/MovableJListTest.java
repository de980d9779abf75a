/*
 * Checks that MovableJList moves its selected items while keeping their relative order, and that
 * each list keeps its own items. It also checks that MovableListModel exposes a collection's items
 * by index. Host records every listener callback as a string in fEvents, and items() copies the
 * model's contents into a list. Together these let each test compare both the resulting order and
 * the events fired. The tests expect each move to fire only "changed", while add and removeItem
 * fire "added" and "removed".
 */
package com.mathworks.widgets.movablelist;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;

import static org.junit.Assert.assertEquals;

public class MovableJListTest {
    /** The host's part: buttons of its dialog call the list's move operations. */
    static class Host extends MovableJList {
        /**
         * Ordered log of listener callbacks; the assertions compare it whole, so an extra or
         * missing event fails them.
         */
        final List<String> fEvents = new ArrayList<>();

        Host(String... items) {
            super(Arrays.asList(items));
            addListener(new ListItemListener() {
                public void objectRemoved(Object object) {
                    fEvents.add("removed " + object);
                }

                public void objectAdded(Object object) {
                    fEvents.add("added " + object);
                }

                public void listChanged() {
                    fEvents.add("changed");
                }
            });
        }

        List<Object> items() {
            ListModel<?> model = getModel();
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < model.getSize(); i++) {
                items.add(model.getElementAt(i));
            }
            return items;
        }
    }

    @Test
    public void movesTheSelectionAndKeepsItsOrder() {
        Host list = new Host("a", "b", "c", "d", "e");
        // Indices 1 and 3 are "b" and "d"; moving them to the top keeps b before d, giving b, d,
        // a, c, e.
        list.setSelectedIndices(new int[]{1, 3});
        list.moveSelectedToTop();
        assertEquals(Arrays.asList("b", "d", "a", "c", "e"), list.items());

        list.select(new Object[]{"a", "e"});
        // "e" is already last, so only "a" moves, landing just before it: b, d, c, a, e.
        list.moveSelectedToBottom();
        assertEquals(Arrays.asList("b", "d", "c", "a", "e"), list.items());

        list.select(new Object[]{"b", "d"});
        // "b" and "d" already sit at the top, so the order is unchanged, yet the event log shows
        // this move still fires "changed".
        list.moveSelectedUp();
        assertEquals(Arrays.asList("b", "d", "c", "a", "e"), list.items());
        list.select(new Object[]{"b", "c"});
        // Each selected item swaps with the one below it: b (0) swaps with d, and c (2) swaps with
        // a, giving d, b, a, c, e.
        list.moveSelectedDown();
        assertEquals(Arrays.asList("d", "b", "a", "c", "e"), list.items());
        // One "changed" for each of the four moves and no added or removed events, so moves never
        // report items as added or removed.
        assertEquals(Arrays.asList("changed", "changed", "changed", "changed"), list.fEvents);
    }

    @Test
    public void eachListHoldsItsOwnItems() {
        Host first = new Host("a", "b");
        Host second = new Host("x");
        // Adding to the second list leaves the first list unchanged, showing the lists do not
        // share their storage.
        second.add("y");
        assertEquals(Arrays.asList("a", "b"), first.items());
        assertEquals(Arrays.asList("x", "y"), second.items());
        // removeItem returns the item it took out, and the log shows one added and one removed
        // event.
        assertEquals("y", second.removeItem(1));
        assertEquals(Arrays.asList("added y", "removed y"), second.fEvents);
    }

    @Test
    public void aModelOfACollectionHoldsEachItem() {
        MovableListModel model = new MovableListModel(Arrays.asList("x", "y", "z"));
        assertEquals(3, model.getSize());
        assertEquals("z", model.getElementAt(2));
    }
}
