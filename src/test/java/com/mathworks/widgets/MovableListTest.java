/*
 * Checks MovableList's moveUp and moveDown on selected indices. Adjacent indices form a run that
 * moves one step as a block, and a run that already touches the end it moves toward stays where it
 * is.
 */
package com.mathworks.widgets;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MovableListTest {
    private static MovableList list(String... items) {
        return new MovableList(Arrays.asList(items));
    }

    private static List<Object> items(String... items) {
        return Arrays.asList((Object[]) items);
    }

    @Test
    public void upMovesEachRunAsABlockAndLeavesARunAtTheTop() {
        MovableList list = list("a", "b", "c", "d", "e");
        // The run at 2 and 3 ("c", "d") moves above "b", so "b" ends up after it.
        list.moveUp(new int[]{2, 3});
        assertEquals(items("a", "c", "d", "b", "e"), list);
        // The run at 0 and 1 is at the top and stays; index 4 ("e") moves above "b".
        list.moveUp(new int[]{0, 1, 4});
        assertEquals(items("a", "c", "d", "e", "b"), list);
        list.moveUp(new int[]{0, 1});
        assertEquals(items("a", "c", "d", "e", "b"), list);
    }

    @Test
    public void downMovesEachRunAsABlockAndLeavesARunAtTheBottom() {
        MovableList list = list("a", "b", "c", "d", "e");
        list.moveDown(new int[]{1, 2});
        assertEquals(items("a", "d", "b", "c", "e"), list);
        // The run at 3 and 4 is at the bottom and stays; index 0 ("a") moves below "d".
        list.moveDown(new int[]{0, 3, 4});
        assertEquals(items("d", "a", "b", "c", "e"), list);
        list.moveDown(new int[]{3, 4});
        assertEquals(items("d", "a", "b", "c", "e"), list);
    }

    @Test
    public void aSelectionOfEveryItemStaysInPlace() {
        MovableList list = list("a", "b");
        list.moveUp(new int[]{0, 1});
        list.moveDown(new int[]{0, 1});
        assertEquals(items("a", "b"), list);
    }
}
