/*
 * Builds DesktopFontPicker and reaches its inner FontPicker, MWCheckbox and Choice components
 * through all, which searches the component tree. The first test starts on the desktop font, with
 * the FontPicker disabled. Choosing the custom checkbox enables the FontPicker, and a size picked
 * in it becomes the selected font. The second test starts on a custom font and shows that empty
 * and null labels leave the "Use desktop font" label in place, while a real label replaces it.
 */
package com.mathworks.widgets;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.mwt.MWCheckbox;
import org.junit.Test;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DesktopFontPickerTest {
    /**
     * Matches are collected in component order, depth first. A matching component is not searched
     * inside, so a FontPicker's own parts stay out of a FontPicker search.
     */
    private static <T> List<T> all(Container container, Class<T> type, List<T> into) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                into.add(type.cast(c));
            } else if (c instanceof Container) {
                all((Container) c, type, into);
            }
        }
        return into;
    }

    @Test
    public void customChoiceGivesThePickedFont() {
        Font start = new Font(Font.DIALOG, Font.PLAIN, 12);
        // The true argument starts the picker on the desktop font, as the following asserts show.
        DesktopFontPicker picker = new DesktopFontPicker(true, start);
        FontPicker fontPicker = all(picker, FontPicker.class, new ArrayList<>()).get(0);
        List<MWCheckbox> boxes = all(picker, MWCheckbox.class, new ArrayList<>());
        assertEquals("Use desktop font", picker.getUseDesktopFontLabel());
        assertTrue(picker.getUseDesktopFont());
        assertFalse(fontPicker.isEnabled());

        // The user picks the custom font, then a size.
        MWCheckbox custom = boxes.get(1);
        custom.setState(true);
        // The item event is dispatched by hand so the picker's listener sees the change as if the
        // user had clicked.
        custom.dispatchEvent(new ItemEvent(custom, ItemEvent.ITEM_STATE_CHANGED, custom, ItemEvent.SELECTED));
        assertFalse(picker.getUseDesktopFont());
        assertTrue(fontPicker.isEnabled());
        // The second Choice holds the sizes; picking 18 keeps the family and style, giving Dialog
        // plain 18.
        all(fontPicker, Choice.class, new ArrayList<>()).get(1).select("18");
        assertEquals(new Font(Font.DIALOG, Font.PLAIN, 18), picker.getSelectedFont());
    }

    @Test
    public void emptyLabelKeepsTheCurrentOne() {
        // false starts on the custom font, so the FontPicker is enabled from the start.
        DesktopFontPicker picker = new DesktopFontPicker(false, new Font(Font.DIALOG, Font.BOLD, 10));
        assertTrue(all(picker, FontPicker.class, new ArrayList<>()).get(0).isEnabled());
        // Both the empty and the null label are ignored.
        picker.setUseDesktopFontLabel("");
        picker.setUseDesktopFontLabel(null);
        assertEquals("Use desktop font", picker.getUseDesktopFontLabel());
        picker.setUseDesktopFontLabel("Desktop");
        assertEquals("Desktop", picker.getUseDesktopFontLabel());
    }
}
