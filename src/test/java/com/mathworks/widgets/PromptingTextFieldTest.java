/*
 * Checks PromptingTextField by painting fields into images and comparing them pixel by pixel, by
 * typing into a shown field, and by checking its argument. A prompt is detected only as a
 * difference from a field whose prompt is empty, so both fields get the same size before they are
 * painted.
 */
package com.mathworks.widgets;

import org.junit.Test;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PromptingTextFieldTest {
    private static BufferedImage paint(PromptingTextField field) {
        // The image takes the field's current size; the BufferedImage constructor throws on a zero
        // width or height, so setSize must run first.
        BufferedImage image = new BufferedImage(field.getWidth(), field.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        field.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Both images must be the same size, which holds because both fields are sized 200 by 24.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void anEmptyFieldShowsThePromptUntilTextIsTyped() throws Exception {
        PromptingTextField field = Gui.onEdt(() -> new PromptingTextField("Type a name"));
        PromptingTextField blank = Gui.onEdt(() -> new PromptingTextField(""));
        Gui.onEdt(() -> {
            field.setSize(200, 24);
            blank.setSize(200, 24);
        });
        assertEquals("Search", PromptingTextField.getDefaultPromptText());
        // Both fields are empty, so only the prompt can make their pixels differ.
        assertFalse(same(paint(field), paint(blank)));

        Gui.onEdt(() -> {
            field.setText("x");
            blank.setText("x");
        });
        // Once there is text, no prompt is painted and the two fields look the same.
        assertTrue(same(paint(field), paint(blank)));
    }

    @Test
    public void aPreprocessorSeesTheKeysFirstAndMayConsumeThem() throws Exception {
        PromptingTextField field = Gui.onEdt(() -> new PromptingTextField("Name", (event, component) -> {
            // Consuming the key event keeps '%' out of the document, so typing "a%b" leaves "ab".
            if (event.getKeyChar() == '%') {
                event.consume();
            }
        }));
        JFrame frame = Gui.show(field);
        Gui.focus(field);
        Gui.type(field, "a%b");
        Gui.onEdt(frame::dispose);
        assertEquals("ab", field.getText());
    }

    @Test(expected = IllegalArgumentException.class)
    public void thePromptCannotBeNull() {
        new PromptingTextField("x").setPromptText(null);
    }
}
