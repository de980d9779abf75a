/*
 * Checks three link widgets. HyperlinkLabel splits a pattern into plain labels and link pieces,
 * IconLink pairs an icon with such a label, and HyperlinkTextLabel reports clicks on an HTML
 * anchor. Clicks are synthetic press, release and click events sent on the event thread through
 * click. Only the HTML test needs a showing frame, which it stores in fFrame for disposal.
 */
package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HyperlinkTest {
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        if (fFrame != null) {
            Gui.onEdt(() -> fFrame.dispose());
        }
    }

    /**
     * Sends the three events with button 1, click count 1 and no modifiers, at x and y in the
     * component's own coordinates.
     */
    private static void click(Component component, int x, int y) throws Exception {
        Gui.onEdt(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, x, y, 1, false,
                                                       MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    public void aLabelsLinksCallTheirListeners() throws Exception {
        List<String> clicked = new ArrayList<>();
        // {0} and {1} take the items' texts in order, giving "See the guide or help.".
        HyperlinkLabel label = Gui.onEdt(() -> new HyperlinkLabel("See {0} or {1}.", new HyperlinkLabel.HyperlinkItem[]{
            new HyperlinkLabel.HyperlinkItem("the guide", e -> clicked.add("guide " + e.getActionCommand()), "guide", "Guide"),
            new HyperlinkLabel.HyperlinkItem("help", e -> clicked.add("help"), "help", "Help")}));
        assertEquals("See the guide or help.", label.getText());
        List<String> pieces = new ArrayList<>();
        for (Component piece : label.getComponents()) {
            // The cast holds because every piece is either a Hyperlink or a plain JLabel.
            pieces.add(piece instanceof HyperlinkLabel.Hyperlink ? "link" : ((JLabel) piece).getText());
        }
        assertEquals(Arrays.asList("See ", "link", " or ", "link", "."), pieces);

        // Components 3 and 1 are the second and first links; the log follows the click order, and
        // the guide listener gets "LinkClicked" as its action command rather than "guide".
        click(label.getComponent(3), 1, 1);
        click(label.getComponent(1), 1, 1);
        assertEquals(Arrays.asList("help", "guide LinkClicked"), clicked);
    }

    @Test
    public void anIconLinkRunsTheCallersCode() throws Exception {
        List<String> ran = new ArrayList<>();
        Icon icon = new PickerButton.BlankIcon(16, 16);
        IconLink link = Gui.onEdt(() -> new IconLink("open", "Open file", icon, () -> ran.add("open")));
        JPanel panel = (JPanel) link.getComponent();
        assertEquals(icon, ((JLabel) panel.getComponent(0)).getIcon());
        // The panel's second component is the HyperlinkLabel that holds the link text.
        HyperlinkLabel text = (HyperlinkLabel) panel.getComponent(1);
        click(text.getComponent(0), 1, 1);
        assertEquals(List.of("open"), ran);

        // Disabling rebuilds the pieces, greyed.
        Gui.onEdt(() -> link.setEnabled(false));
        // Read again after disabling, because the rebuild puts new pieces in place.
        text = (HyperlinkLabel) panel.getComponent(1);
        assertTrue(!text.isEnabled() && !panel.getComponent(0).isEnabled());
        // ... and a click on it runs nothing.
        click(text.getComponent(0), 1, 1);
        assertEquals(List.of("open"), ran);
    }

    @Test
    public void aClickOnAnHtmlLinkReachesTheHandler() throws Exception {
        List<String> links = new ArrayList<>();
        HyperlinkTextLabel label = Gui.onEdt(() -> new HyperlinkTextLabel(
                "<html><body>Read <a href=\"matlab:doc\" id=\"docs\">the docs</a> now.</body></html>", links::add));
        fFrame = Gui.show(label.getComponent());
        JTextComponent pane = label.getHTMLPane();
        assertEquals("matlab:doc", label.getHrefForId("docs"));
        assertEquals("the docs", label.getLinkTextForId("docs"));

        Rectangle link = Gui.onEdt(() -> label.getHotSpotForLink("docs"));
        // Clicks two pixels in from the link's left edge, halfway down, in the pane's coordinates.
        click(pane, link.x + 2, link.y + link.height / 2);
        assertEquals(List.of("matlab:doc"), links);

        // A click outside the link, or on a disabled label, reaches nobody.
        click(pane, link.x + link.width + 40, link.y + link.height / 2);
        Gui.onEdt(() -> label.setEnabled(false));
        click(pane, link.x + 2, link.y + link.height / 2);
        // Still one entry: neither of the later clicks reached the handler.
        assertEquals(1, links.size());
    }
}
