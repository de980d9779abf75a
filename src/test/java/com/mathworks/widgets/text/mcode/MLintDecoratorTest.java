package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeLint.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * J24, the decorator: the analyzer's messages underlined in the text and marked beside it. Its
 * lint pass runs the native analyzer, which is not here; the tests hand the messages to the
 * decorator's model as that pass does with the analyzer's result.
 */
public class MLintDecoratorTest {
    private static final String TEXT = "y = 2;\nx = 1\nz = [1 2\n";

    private JFrame fFrame;
    private MLintDecorator fDecorator;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> {
            fDecorator.disable();
            fFrame.dispose();
        });
    }

    private LintPane decorate(int underlines, MLint.Message... messages) throws Exception {
        LintPane pane = Gui.onEdt(() -> new LintPane(TEXT));
        fFrame = Gui.show(pane);
        fDecorator = Gui.onEdt(() -> new MLintDecorator(pane, underlines));
        Gui.onEdt(() -> fDecorator.enable());
        Field model = MLintDecorator.class.getDeclaredField("fModel");
        model.setAccessible(true);
        AbstractMessageModel lintModel = (AbstractMessageModel) model.get(fDecorator);
        Gui.onEdt(() -> lintModel.update(new ArrayList<MLint.Message>(Arrays.asList(messages)), pane.getNumLines()));
        Gui.flush();
        return pane;
    }

    private static final MLint.Message UNUSED = message("The value assigned to 'y' might be unused.", "NASGU", 1, 1, 1, 1);
    private static final MLint.Message UNBALANCED = message("Parse error: unbalanced brackets.", "MBRKT", 3, 5, 8, 2);

    /** The x range, on the line's text, painted in the color: {first, last}, or {-1, -1}. */
    private static int[] painted(LintPane pane, int line, Color color) throws Exception {
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.onEdt(() -> pane.paint(image.getGraphics()));
        Rectangle row = pane.modelToView(pane.getLineStart(line));
        int[] range = {-1, -1};
        for (int y = row.y; y < row.y + row.height; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    range[0] = range[0] < 0 ? x : Math.min(range[0], x);
                    range[1] = Math.max(range[1], x);
                }
            }
        }
        return range;
    }

    @Test
    public void messagesAreUnderlinedInTheirColorsAndMarkedBesideTheText() throws Exception {
        LintPane pane = decorate(MLintDecorator.UNDERLINE_ALL, UNUSED, UNBALANCED);
        Color error = EditorPrefsAccessor.getErrorsColoring().getForeColor();
        // The warning under column 1 of line 1, the error under columns 5 to 8 of line 3 ("[1 2").
        int[] warningWave = painted(pane, 0, MLintUtils.getWarningColor());
        int[] errorWave = painted(pane, 2, error);
        assertTrue(warningWave[0] >= 0 && errorWave[0] > warningWave[0]);
        assertTrue(errorWave[1] - errorWave[0] > 2 * (warningWave[1] - warningWave[0]));
        assertEquals(-1, painted(pane, 1, error)[0]);
        assertEquals(-1, painted(pane, 1, MLintUtils.getWarningColor())[0]);

        assertEquals(Arrays.asList(UNBALANCED), fDecorator.getTooltipMessagesAt(pane.getLineStart(2) + 5));
        assertTrue(fDecorator.getTooltipMessagesAt(pane.getLineStart(1)).isEmpty());

        // The panel lists both; a click on its summary square goes to the next message after the caret.
        MessagePanel panel = fDecorator.getPanel();
        assertEquals(2, panel.getModel().getMessageCount());
        Gui.onEdt(() -> pane.setCaretPosition(3));
        Gui.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertEquals(pane.getLineStart(2) + 4, pane.getCaretPosition());
    }

    @Test
    public void pointingAtAMarkerShowsItsTipAndMovingAwayHidesIt() throws Exception {
        LintPane pane = decorate(MLintDecorator.UNDERLINE_ALL, UNUSED, UNBALANCED);
        MessagePanel panel = fDecorator.getPanel();
        Gui.onEdt(() -> {
            fFrame.getContentPane().add(panel, java.awt.BorderLayout.EAST);
            fFrame.validate();
        });
        int y = 0;
        while (panel.getMessagesUnder(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, y, 0, false)).isEmpty()) {
            y++;
        }
        int markerY = y;
        Gui.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, markerY, 0, false)));
        Window tip = tipWindow();
        assertTrue(tip != null && tip.isShowing());

        Gui.onEdt(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, 50, 50, 0, false)));
        Thread.sleep(800);
        Gui.flush();
        assertTrue(!tip.isDisplayable());
    }

    private static Window tipWindow() {
        for (Window window : Window.getWindows()) {
            if ("MLintTip.Dialog".equals(window.getName()) && window.isDisplayable()) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void errorsOnlyLeavesWarningsPlainAndAnEditHidesTheMessagesUntilTheNextPass() throws Exception {
        LintPane pane = decorate(MLintDecorator.UNDERLINE_ERRORS_ONLY, UNUSED, UNBALANCED);
        assertEquals(-1, painted(pane, 0, MLintUtils.getWarningColor())[0]);
        assertTrue(fDecorator.getTooltipMessagesAt(0).isEmpty());
        assertEquals(Arrays.asList(UNBALANCED), fDecorator.getTooltipMessagesAt(pane.getLineStart(2) + 5));

        pane.getDocument().insertString(0, " ", null);
        Gui.flush();
        assertTrue(fDecorator.getTooltipMessagesAt(pane.getLineStart(2) + 5).isEmpty());
        try {
            fDecorator.setUnderlines(3);
            fail("no such underline mode");
        } catch (IllegalArgumentException expected) {
        }
    }
}
