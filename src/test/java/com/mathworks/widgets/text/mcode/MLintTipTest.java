/*
 * Tests MLintTip, a balloon listing analyzer messages with a fix button for each message that has
 * a fix, on a shown LintPane. STRATEGY formats each message as "L<line>: <pattern>" and allows
 * only east and west arrows. fixButtons collects the LightButton instances in every showing
 * window's layered pane. The tests click a fix button or call applyAutoFix, then check the fixed
 * text, the caret and that the tip's dialog is disposed. close disposes the frame and any leftover
 * dialog named "MLintTip.Dialog".
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.LightButton;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.RootPaneContainer;

import org.junit.After;
import org.junit.Test;

/** The tip: the analyzer's messages in a balloon, with a button for each fix. */
public class MLintTipTest {
    static final MLintTip.MLintTipStrategy STRATEGY = new MLintTip.MLintTipStrategy() {
        public String formatMessage(MLint.Message message, String pattern) {
            return "L" + message.getLineNumber() + ": " + pattern;
        }

        public List<BalloonToolTip.ArrowDirection> getPossiblePositions() {
            return BalloonToolTip.EAST_WEST;
        }
    };

    private JFrame fFrame;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> {
            fFrame.dispose();
            for (Window window : Window.getWindows()) {
                if ("MLintTip.Dialog".equals(window.getName())) {
                    window.dispose();
                }
            }
        });
    }

    /** The fix buttons the tip shows, in its balloon's popup. */
    private static List<LightButton> fixButtons() {
        List<LightButton> buttons = new ArrayList<LightButton>();
        for (Window window : Window.getWindows()) {
            // Searching the layered pane covers popups placed above the content pane as well as
            // the content itself.
            if (window.isShowing() && window instanceof RootPaneContainer) {
                buttons.addAll(Gui.find(((RootPaneContainer) window).getLayeredPane(), LightButton.class));
            }
        }
        return buttons;
    }

    /** y is unused (no fix), and "x = 1" displays its value (the fix adds a semicolon). */
    private static final String TEXT = "function x = f\n  y = 2;\n  x = 1\nend\n";
    private static final String FIXED = "function x = f\n  y = 2;\n  x = 1;\nend\n";

    @Test
    public void theFixButtonAppliesTheFixAndClosesTheTip() throws Exception {
        LintPane pane = Gui.onEdt(() -> new LintPane(TEXT));
        fFrame = Gui.show(pane);
        List<MLint.Message> messages = MLint.getMessages(TEXT, null);
        MLintTip tip = Gui.onEdt(() -> new MLintTip(STRATEGY, pane, messages, new Rectangle(300, 300, 15, 2)));
        Gui.onEdt(() -> tip.show());
        JDialog dialog = (JDialog) tip.getTipFrame();
        assertTrue(dialog.isShowing());
        List<LightButton> fixes = fixButtons();
        // Only the second message, on the tip's third row, has a fix.
        assertEquals(1, fixes.size());
        // A button's name is AUTO_FIX_BUTTON followed by its row number, 3 here.
        assertEquals(MLintTip.AUTO_FIX_BUTTON + 3, fixes.get(0).getName());

        Gui.onEdt(() -> fixes.get(0).doClick());
        assertEquals(FIXED, pane.getText());
        assertEquals(pane.getLineStart(2) + 2, pane.getCaretPosition());
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void aTipNeedsItsPartsAndOnlyAnExpandedTipShrinks() throws Exception {
        LintPane pane = Gui.onEdt(() -> new LintPane(TEXT));
        fFrame = Gui.show(pane);
        try {
            // A null text pane is rejected with IllegalArgumentException.
            new MLintTip(STRATEGY, null, Collections.<MLint.Message>emptyList(), new Rectangle());
            fail("a tip needs its text pane");
        } catch (IllegalArgumentException expected) {
        }
        // subList(1, 2) keeps only the second message, the fixable one on "x = 1".
        MLintTip tip = Gui.onEdt(() -> new MLintTip(STRATEGY, pane, MLint.getMessages(TEXT, null).subList(1, 2), new Rectangle(300, 300, 15, 2)));
        Gui.onEdt(() -> tip.show());
        JDialog dialog = (JDialog) tip.getTipFrame();
        assertFalse(tip.isExpanded());
        try {
            // shrink on a tip that is not expanded throws IllegalStateException.
            tip.shrink();
            fail("only an expanded tip shrinks");
        } catch (IllegalStateException expected) {
        }
        // Without a documentation helper there is no more to show.
        Gui.onEdt(() -> tip.expand());
        assertFalse(tip.isExpanded());
        // applyAutoFix applies the only message's fix without a click and disposes the dialog.
        Gui.onEdt(() -> tip.applyAutoFix());
        assertEquals(FIXED, pane.getText());
        assertFalse(dialog.isDisplayable());
    }
}
