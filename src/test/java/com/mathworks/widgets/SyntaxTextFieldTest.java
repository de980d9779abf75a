/*
 * Checks that SyntaxTextField and SyntaxTextLabel paint the keyword and comment colors from the
 * editor preferences in M style, and that plain style does not use the keyword color.
 * paintedColors paints a component into an image in a large bold font and collects every RGB value
 * it finds, so a color counts as used as soon as one pixel has it.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.junit.Test;

public class SyntaxTextFieldTest {
    private static Set<Integer> paintedColors(JComponent c) throws Exception {
        return Gui.onEdt(() -> {
            c.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
            // 20 pixels wider than the text and 40 high, so the 24-point text is painted whole.
            c.setSize(c.getPreferredSize().width + 20, 40);
            BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            c.paint(image.getGraphics());
            Set<Integer> colors = new HashSet<>();
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    // Alpha is masked off, so values compare with those from rgb.
                    colors.add(image.getRGB(x, y) & 0xFFFFFF);
                }
            }
            return colors;
        });
    }

    private static int rgb(Color c) {
        return c.getRGB() & 0xFFFFFF;
    }

    @Test
    public void theFieldAndTheLabelPaintEachTokenInItsSyntaxColor() throws Exception {
        int keyword = rgb(EditorPrefsAccessor.getKeywordsColor(false));
        int comment = rgb(EditorPrefsAccessor.getCommentColor(false));

        // In M style "for" is a keyword and "% c" is a comment.
        Set<Integer> field = paintedColors(Gui.onEdt(() -> new SyntaxTextField("for x % c", SyntaxTextField.M_STYLE)));
        assertTrue(field.contains(keyword));
        assertTrue(field.contains(comment));

        Set<Integer> label = paintedColors(Gui.onEdt(() -> new SyntaxTextLabel("for x % c", SyntaxTextLabel.M_STYLE)));
        assertTrue(label.contains(keyword));
        assertTrue(label.contains(comment));

        Set<Integer> plain = paintedColors(Gui.onEdt(() -> new SyntaxTextLabel("for x % c", SyntaxTextLabel.PLAIN_STYLE)));
        // In plain style no pixel may take the keyword color.
        assertFalse(plain.contains(keyword));
    }
}
