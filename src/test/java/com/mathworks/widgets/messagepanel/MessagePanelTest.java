/*
 * Tests the marker strip that maps a model's messages onto a panel of fixed height. The checks
 * cover marker positions, tool tips, click reports, paint order and the gray invalid state. Model
 * parses "line:priority:text" strings. The panel helper sizes the panel to 300 pixels and records
 * listener calls in fClicks. mouse builds events at x = 7, so each probe is chosen by y alone.
 */
package com.mathworks.widgets.messagepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.Gui;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The marker strip beside a document. */
public class MessagePanelTest {
    /** Messages written "line:priority:text". */
    static class Model extends AbstractMessageModel {
        private String part(int index, int part) {
            // Splits into at most three pieces, so the text may hold colons: "50:1:a<b\nc" gives
            // "50", "1" and "a<b\nc".
            return ((String) getMessageAt(index)).split(":", 3)[part];
        }

        public String getTextAt(int index) {
            return part(index, 2);
        }

        public int getLineNumberAt(int index) {
            return Integer.parseInt(part(index, 0));
        }

        public int getPriorityAt(int index) {
            return Integer.parseInt(part(index, 1));
        }
    }

    /** Notes the messages it paints, in order. */
    static class Painter extends DefaultMessagePanelPainter {
        final List<Object> fPainted = new ArrayList<Object>();

        @Override
        public Paint getPaintForMessage(Object message) {
            // Records the message before returning a color, so paint order can be checked.
            fPainted.add(message);
            return Color.RED;
        }
    }

    /**
     * Shared by every panel in a test; update refreshes the panel's markers.
     */
    private final Model fModel = new Model();
    private final List<String> fClicks = new ArrayList<String>();

    /** A panel 300 pixels high: line n of 100 has its marker at y = 20 + (int) (238 * n / 100). */
    private MessagePanel panel(MessagePanelPainter painter, boolean messageToolTips) throws Exception {
        MessagePanel panel = Gui.onEdt(() -> new MessagePanel(fModel, painter, messageToolTips));
        // The panel is never shown, so the size is set by hand; the marker positions in the
        // comment above depend on this 300.
        panel.setSize(MessagePanel.PANEL_WIDTH, 300);
        panel.addListener(new MessagePanelListener() {
            public void messageClicked(Object message) {
                fClicks.add("message " + message);
            }

            public void summarySquareClicked(boolean forward) {
                fClicks.add("summary " + forward);
            }
        });
        return panel;
    }

    private static MouseEvent mouse(MessagePanel panel, int id, int y, int modifiers) {
        return new MouseEvent(panel, id, 0, modifiers, 7, y, 1, false, MouseEvent.BUTTON1);
    }

    private static void click(MessagePanel panel, int y, int modifiers) throws Exception {
        // Adds the button-1 mask so the panel sees a left-button click.
        Gui.onEdt(() -> panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_CLICKED, y, modifiers | InputEvent.BUTTON1_DOWN_MASK)));
    }

    @Test
    public void markersSitAtTheirLinesAndReportTheirMessages() throws Exception {
        MessagePanel panel = panel(new DefaultMessagePanelPainter(), true);
        panel.setSummaryToolTipNoMessages("clean");
        panel.setSummaryToolTipWithMessages("warnings");
        // y = 5 lies on the summary square, which shows the no-messages tip while the model is
        // empty.
        assertEquals("clean", panel.getToolTipText(mouse(panel, MouseEvent.MOUSE_MOVED, 5, 0)));

        fModel.update(Arrays.asList("50:1:a<b\nc", "10:2:x"), 100);
        assertEquals("warnings", panel.getToolTipText(mouse(panel, MouseEvent.MOUSE_MOVED, 5, 0)));
        assertEquals("<html>&nbsp;a&lt;b<br>&nbsp;c</html>", panel.getToolTipText(mouse(panel, MouseEvent.MOUSE_MOVED, 139, 0)));
        // No marker lies at y = 100, so there is no tip.
        assertNull(panel.getToolTipText(mouse(panel, MouseEvent.MOUSE_MOVED, 100, 0)));

        click(panel, 44, 0);
        click(panel, 5, 0);
        click(panel, 5, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(Arrays.asList("message 10:2:x", "summary true", "summary false"), fClicks);
    }

    @Test
    public void markersArePaintedByPriorityAndInGrayWhileInvalid() throws Exception {
        Painter painter = new Painter();
        MessagePanel panel = panel(painter, true);
        // Priorities 3, 1 and 2 are given out of order; the painter is asked in priority order 1,
        // 2, 3.
        fModel.update(Arrays.asList("1:3:low", "2:1:high", "3:2:middle"), 10);
        BufferedImage image = new BufferedImage(MessagePanel.PANEL_WIDTH, 300, BufferedImage.TYPE_INT_RGB);
        Gui.onEdt(() -> panel.paint(image.getGraphics()));
        assertEquals(Arrays.<Object>asList("2:1:high", "3:2:middle", "1:3:low"), painter.fPainted);

        painter.fPainted.clear();
        Gui.onEdt(() -> panel.setValid(false));
        Gui.onEdt(() -> panel.paint(image.getGraphics()));
        assertTrue(painter.fPainted.isEmpty());
        assertEquals(new Color(192, 192, 192).getRGB(), image.getRGB(7, 20 + 238 / 10));
        // Clicks are ignored until the model is updated again.
        click(panel, 5, 0);
        assertTrue(fClicks.isEmpty());
    }

    @Test
    public void markersFollowTheTextWhenAllOfItShowsAndCanLeaveTheirTipsToTheClient() throws Exception {
        MessagePanel panel = panel(new DefaultMessagePanelPainter(), false);
        panel.setSummaryToolTipWithMessages("warnings");
        panel.setTextAlignmentProvider(new MessagePanel.TextAlignmentProvider() {
            public boolean isFullTextShowing() {
                return true;
            }

            public Rectangle getRectangleAtLine(int line) {
                // Each line is 16 pixels high from the top; lines past 5 have no rectangle.
                return line > 5 ? null : new Rectangle(0, 16 * (line - 1), 100, 16);
            }
        });
        fModel.update(Arrays.asList("1:1:first", "4:1:fourth", "9:1:gone"), 200);
        // Line 1 would sit on the summary square, so it goes just below it; line 4 is at 48 + 8.
        assertEquals(1, panel.getMessagesUnder(mouse(panel, MouseEvent.MOUSE_MOVED, 20, 0)).size());
        assertEquals(Arrays.asList("4:1:fourth"), panel.getMessagesUnder(mouse(panel, MouseEvent.MOUSE_MOVED, 56, 0)));
        // Message tips are off, so a marker gives no tip while the summary square still gives one.
        assertNull(panel.getToolTipText(mouse(panel, MouseEvent.MOUSE_MOVED, 56, 0)));
        assertEquals("warnings", panel.getToolTipText(mouse(panel, MouseEvent.MOUSE_MOVED, 5, 0)));
    }
}
