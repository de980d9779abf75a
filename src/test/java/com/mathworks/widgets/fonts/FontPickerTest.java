/*
 * Builds FontPicker on the event thread and finds its name, style and size combo boxes by name.
 * The tests check that choosing a style, committing a typed size or calling setSelectedFont
 * changes the selected font and fires one item event, with that Font as the event's item. Size
 * text that is not a number changes nothing and is replaced by the current size. A COMPACT picker
 * rejects antialiasing its sample.
 */
package com.mathworks.widgets.fonts;

import static org.junit.Assert.assertEquals;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.widgets.Gui;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class FontPickerTest {
    private static MJComboBox combo(JComponent panel, String name) {
        // Returns the first combo box with the given name, or null when none exists.
        for (MJComboBox c : Gui.find(panel, MJComboBox.class)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void choosingAStyleOrTypingASizeGivesANewFontAndAnEvent() throws Exception {
        List<Object> heard = new ArrayList<>();
        FontPicker picker = Gui.onEdt(() -> new FontPicker(new Font("Dialog", Font.PLAIN, 12),
                                                           FontPicker.Layout.WIDE_WITH_SAMPLE));
        // Records each event's item; the tests expect that item to be the new Font.
        picker.addItemListener(e -> heard.add(e.getItem()));
        JComponent panel = picker.getComponent();
        MJComboBox style = combo(panel, FontPicker.FONT_STYLE_COMBOBOX_NAME);
        MJComboBox size = combo(panel, FontPicker.FONT_SIZE_COMBOBOX_NAME);
        assertEquals("Dialog", combo(panel, FontPicker.FONT_NAME_COMBOBOX_NAME).getSelectedItem());
        assertEquals("12", size.getSelectedItem().toString());

        // The index passed is the Font.BOLD constant, and the next assertion shows that it selects
        // bold at size 12.
        Gui.onEdt(() -> style.setSelectedIndex(Font.BOLD));
        Font bold = new Font("Dialog", Font.BOLD, 12);
        assertEquals(bold, picker.getSelectedFont());
        assertEquals(List.of(bold), heard);
        // The sample shows the selected font.
        assertEquals(bold, Gui.find(panel, JLabel.class).get(0).getFont());

        JTextField sizeField = (JTextField) size.getEditor().getEditorComponent();
        Gui.onEdt(() -> {
            sizeField.setText("15");
            // postActionEvent commits the typed text just as Enter would.
            sizeField.postActionEvent();
        });
        assertEquals(new Font("Dialog", Font.BOLD, 15), picker.getSelectedFont());
        // Text that is no size changes nothing and is replaced by the current size.
        Gui.onEdt(() -> {
            sizeField.setText("big");
            sizeField.postActionEvent();
        });
        assertEquals(15, picker.getSelectedFont().getSize());
        assertEquals("15", size.getSelectedItem().toString());
        // Two events so far, one for bold and one for size 15; the rejected "big" fired none.
        assertEquals(2, heard.size());
    }

    @Test
    public void settingAFontGivesOneEventForThatFont() throws Exception {
        List<Object> heard = new ArrayList<>();
        FontPicker picker = Gui.onEdt(() -> new FontPicker(new Font("Serif", Font.BOLD, 18), FontPicker.Layout.WIDE));
        picker.addItemListener(e -> heard.add(e.getItem()));
        Font italic = new Font("Dialog", Font.ITALIC, 24);
        Gui.onEdt(() -> picker.setSelectedFont(italic));
        assertEquals(List.of(italic), heard);
        // The size combo box follows the font that was set, showing 24.
        assertEquals("24", combo(picker.getComponent(), FontPicker.FONT_SIZE_COMBOBOX_NAME).getSelectedItem().toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyThePickerWithASampleCanAntialiasIt() throws Exception {
        // A picker without a sample, COMPACT here, throws IllegalArgumentException when asked to
        // antialias it.
        new FontPicker(new Font("Dialog", Font.PLAIN, 12), FontPicker.Layout.COMPACT).setSampleAntialiased(true);
    }
}
