/*
 * Exercises MLintDecorator on a shown LintPane. decorate builds the pane, enables the decorator
 * with an underline mode and runs one synchronous lint pass. The tests then check underlines by
 * painting the pane into an image and scanning pixel colors, and read the tooltip messages at an
 * offset. They also check the message panel's count, click navigation and hover tip, and that an
 * edit hides the messages until the next pass. fFrame and fDecorator are set by decorate and
 * released by close after each test, so every test must call decorate first.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/** The decorator: the analyzer's messages on the text underlined in it and marked beside it. */
public class MLintDecoratorTest {
    /** y is unused (line 2, column 3) and "x = 1" displays its value (line 3, columns 3 to 7). */
    private static final String WARNINGS = "function x = f\n  y = 2;\n  x = 1\nend\n";

    private JFrame fFrame;
    private MLintDecorator fDecorator;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> {
            fDecorator.disable();
            fFrame.dispose();
        });
    }

    /** A pane on the text, decorated after a lint pass. */
    private LintPane decorate(String text, int underlines) throws Exception {
        LintPane pane = Gui.onEdt(() -> new LintPane(text));
        fFrame = Gui.show(pane);
        fDecorator = Gui.onEdt(() -> new MLintDecorator(pane, underlines));
        Gui.onEdt(() -> fDecorator.enable());
        // The pass runs off the event thread here. Gui.flush then lets pending event-thread work
        // finish before the pane is read.
        fDecorator.refreshSynchronously();
        Gui.flush();
        return pane;
    }

    private List<String> tagsAt(int offset) {
        List<String> tags = new ArrayList<String>();
        // Maps each message the decorator reports at the offset to its tag. An empty list means no
        // shown message covers that offset; in errors-only mode, warnings are not reported.
        for (MLint.Message message : fDecorator.getTooltipMessagesAt(offset)) {
            tags.add(message.getTag());
        }
        return tags;
    }

    /** The x range, on the line's text, painted in the color: {first, last}, or {-1, -1}. */
    private static int[] painted(LintPane pane, int line, Color color) throws Exception {
        // Painting into an off-screen RGB image lets each pixel be compared exactly with a color's
        // RGB value.
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.onEdt(() -> pane.paint(image.getGraphics()));
        // Only the pixel rows inside the line's rectangle are scanned. The rectangle comes from
        // modelToView of the line's first offset.
        Rectangle row = pane.modelToView(pane.getLineStart(line));
        int[] range = {-1, -1};
        for (int y = row.y; y < row.y + row.height; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    // The first hit sets the left edge, and later hits keep the minimum and
                    // maximum x. For example, hits at x 40, then 12, then 55 give {12, 55}.
                    range[0] = range[0] < 0 ? x : Math.min(range[0], x);
                    range[1] = Math.max(range[1], x);
                }
            }
        }
        return range;
    }

    @Test
    public void messagesAreUnderlinedInTheirColorsAndMarkedBesideTheText() throws Exception {
        LintPane pane = decorate(WARNINGS, MLintDecorator.UNDERLINE_ALL);
        Color warning = MLintUtils.getWarningColor();
        // Under column 3 of line 2, and under columns 3 to 7 of line 3.
        int[] unused = painted(pane, 1, warning);
        int[] displayed = painted(pane, 2, warning);
        assertTrue(unused[0] >= 0 && displayed[0] >= 0);
        // The span under the five columns of "x = 1" must be more than twice as wide as the span
        // under the single column of "y".
        assertTrue(displayed[1] - displayed[0] > 2 * (unused[1] - unused[0]));
        assertEquals(-1, painted(pane, 0, warning)[0]);

        assertEquals(List.of("UNUSED"), tagsAt(pane.getLineStart(1) + 2));
        assertTrue(tagsAt(pane.getLineStart(0)).isEmpty());

        // The panel lists both; a click on its summary square goes to the next message after the caret.
        MessagePanel panel = fDecorator.getPanel();
        assertEquals(2, panel.getModel().getMessageCount());
        Gui.onEdt(() -> pane.setCaretPosition(pane.getLineStart(1) + 4));
        // A single button-1 click is sent at panel coordinates (5, 5).
        Gui.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertEquals(pane.getLineStart(2) + 2, pane.getCaretPosition());
    }

    @Test
    public void aSyntaxErrorIsUnderlinedInTheErrorColor() throws Exception {
        LintPane pane = decorate("x = 1;\nz = [1 2\n", MLintDecorator.UNDERLINE_ERRORS_ONLY);
        Color error = EditorPrefsAccessor.getErrorsColoring().getForeColor();
        assertTrue(painted(pane, 1, error)[0] >= 0);
        assertEquals(-1, painted(pane, 0, error)[0]);
        assertEquals(List.of("SYNTAX"), tagsAt(pane.getLineStart(1) + 4));
    }

    @Test
    public void pointingAtAMarkerShowsItsTipAndMovingAwayHidesIt() throws Exception {
        LintPane pane = decorate(WARNINGS, MLintDecorator.UNDERLINE_ALL);
        MessagePanel panel = fDecorator.getPanel();
        Gui.onEdt(() -> {
            // Adding the panel to the frame's east side and validating gives it a size and place
            // before mouse moves are aimed at it.
            fFrame.getContentPane().add(panel, java.awt.BorderLayout.EAST);
            fFrame.validate();
        });
        // Steps down from y 0 at x 5 until getMessagesUnder reports a message. This relies on the
        // panel holding a marker in that column.
        int y = 0;
        while (panel.getMessagesUnder(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, y, 0, false)).isEmpty()) {
            y++;
        }
        int markerY = y;
        Gui.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, markerY, 0, false)));
        Window tip = tipWindow();
        assertTrue(tip != null && tip.isShowing());

        // A move over the pane at (50, 50) leaves the marker. The 800 ms sleep and the flush give
        // the tip time to close, after which its window is no longer displayable.
        Gui.onEdt(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, 50, 50, 0, false)));
        Thread.sleep(800);
        Gui.flush();
        assertTrue(!tip.isDisplayable());
    }

    private static Window tipWindow() {
        // Finds the tip by its window name among all windows, passing over any already disposed.
        for (Window window : Window.getWindows()) {
            if ("MLintTip.Dialog".equals(window.getName()) && window.isDisplayable()) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void errorsOnlyLeavesWarningsPlainAndAnEditHidesTheMessagesUntilTheNextPass() throws Exception {
        LintPane pane = decorate(WARNINGS, MLintDecorator.UNDERLINE_ERRORS_ONLY);
        assertEquals(-1, painted(pane, 1, MLintUtils.getWarningColor())[0]);
        assertTrue(tagsAt(pane.getLineStart(1) + 2).isEmpty());
        // Switching to UNDERLINE_ALL needs no new pass; after the flush, the same messages are
        // underlined and reported.
        Gui.onEdt(() -> fDecorator.setUnderlines(MLintDecorator.UNDERLINE_ALL));
        Gui.flush();
        assertTrue(painted(pane, 1, MLintUtils.getWarningColor())[0] >= 0);
        assertEquals(List.of("UNUSED"), tagsAt(pane.getLineStart(1) + 2));

        // Inserting a space at offset 0 changes the document. The decorator then reports no
        // message at the old offset until another lint pass.
        pane.getDocument().insertString(0, " ", null);
        Gui.flush();
        assertTrue(tagsAt(pane.getLineStart(1) + 2).isEmpty());
        try {
            // 3 is not an accepted underline mode, so setUnderlines throws
            // IllegalArgumentException.
            fDecorator.setUnderlines(3);
            fail("no such underline mode");
        } catch (IllegalArgumentException expected) {
        }
    }
}
