/*
 * Checks StyledTextLabel's line wrapping, sizes, painting, the fallback for bad alignments, and
 * its demo main. Widths are given as multiples of CHAR, the width of 'a' in a 12-point monospaced
 * font, so character counts turn directly into pixels. wrap turns the IntBuffer from wrapText,
 * which holds pairs of start offset and length, back into the strings of the lines.
 */
package com.mathworks.widgets;

import com.mathworks.util.IntBuffer;
import org.junit.Test;

import java.awt.Color;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StyledTextLabelTest {
    private static final Font MONO = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    /**
     * Metrics from a Canvas that is never displayed are enough to measure text without opening a
     * window.
     */
    private static final FontMetrics METRICS = new Canvas().getFontMetrics(MONO);
    private static final int CHAR = METRICS.charWidth('a');

    private static List<String> wrap(String text, int width) {
        char[] chars = text.toCharArray();
        IntBuffer lines = StyledTextLabel.wrapText(chars, width, METRICS);
        List<String> result = new ArrayList<>();
        // The buffer holds two ints per line, the start and then the length, hence the step of 2.
        for (int i = 0; i < lines.length(); i += 2) {
            result.add(new String(chars, lines.getAt(i), lines.getAt(i + 1)));
        }
        return result;
    }

    @Test
    public void wrapsTextToTheWidthAndPaintsEachLine() {
        StyledTextLabel label = new StyledTextLabel("aaa bbb ccc");
        label.setFont(MONO);
        label.setForeground(Color.black);
        label.setBackground(Color.white);
        // The label wraps 5 pixels inside its width: "aaa bbb " fits, "ccc" goes to line 2.
        label.setSize(8 * CHAR + 5, 100);
        // Line height is the maximum ascent plus the maximum descent plus the leading, so two
        // wrapped lines give twice that as the minimum height.
        int lineHeight = METRICS.getMaxAscent() + METRICS.getMaxDescent() + METRICS.getLeading();
        assertEquals(2 * lineHeight, label.getMinimumSize().height);

        BufferedImage image = new BufferedImage(label.getWidth(), 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        label.paint(g);
        g.dispose();
        // The band of the second line holds "ccc" and must have ink; below it nothing may be
        // painted.
        assertTrue(hasInk(image, lineHeight, 2 * lineHeight));
        assertTrue(!hasInk(image, 2 * lineHeight, 100));
    }

    @Test
    public void beforeLayoutAShortTextAsksForOneLineOfItsWholeWidth() {
        StyledTextLabel label = new StyledTextLabel("abc");
        label.setFont(MONO);
        int lineHeight = METRICS.getMaxAscent() + METRICS.getMaxDescent() + METRICS.getLeading();
        // Before setSize the label has no width to wrap in, so it asks for its text's whole width
        // on one line: 3 characters give 3 * CHAR, and empty text gives a width of 0 but still one
        // line of height.
        assertEquals(new Dimension(3 * CHAR, lineHeight), label.getPreferredSize());
        label = new StyledTextLabel("");
        label.setFont(MONO);
        assertEquals(new Dimension(0, lineHeight), label.getPreferredSize());
    }

    private static boolean hasInk(BufferedImage image, int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The alpha is masked off; any pixel that is not pure white counts as ink.
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void wrapRules() {
        // Breaks at spaces and drops them.
        assertEquals(List.of("aaa bbb", "ccc"), wrap("aaa bbb ccc", 8 * CHAR));
        // Line feeds end lines; two give an empty line.
        assertEquals(List.of("aa", "", "bb"), wrap("aa\n\nbb", 100 * CHAR));
        // A word longer than the width is cut.
        assertEquals(List.of("abcd", "ef"), wrap("abcdef", 4 * CHAR));
        // Empty text still gives one line.
        assertEquals(List.of(""), wrap("", 10 * CHAR));
        // With null metrics, wrapText gives no lines at all, not even the single empty line.
        assertEquals(0, StyledTextLabel.wrapText("x".toCharArray(), 10, null).length());
    }

    @Test
    public void alignmentsOutOfRangeFallBack() {
        StyledTextLabel label = new StyledTextLabel("x");
        // 7 and -1 are outside the alignment constants, so the getters return LEFT and TOP.
        label.setHAlignment(7);
        label.setVAlignment(-1);
        assertEquals(StyledTextLabel.LEFT, label.getHAlignment());
        assertEquals(StyledTextLabel.TOP, label.getVAlignment());
    }

    @Test
    public void mainShowsNineLabels() {
        StyledTextLabel.main(new String[0]);
        // Finds the demo's frame by its title, so it can be checked and then disposed.
        Frame frame = BrowserTest.findFrame("Alert Frame");
        try {
            int labels = 0;
            for (Component c : frame.getComponents()) {
                if (c instanceof StyledTextLabel) {
                    labels++;
                    // Every label in the frame must ask for a positive width.
                    assertTrue(c.getPreferredSize().width > 0);
                }
            }
            assertEquals(9, labels);
        } finally {
            frame.dispose();
        }
    }
}
