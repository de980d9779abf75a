/*
 * Tests the document bar of a desktop group. Each test opens a fresh Desktop whose "Editor" group
 * holds documents with the given titles. It then drives the bar's toggle buttons, move actions,
 * close buttons, key bindings and drag grip, and checks the order of button texts and the
 * container's state. open stores the desktop and documents in fields, so client(index) and the
 * @After method can reach them; it must run before either of them. The last test calls the
 * nearest-edge computation of DTDragUtilities directly, with no desktop.
 */
package com.mathworks.widgets.desk;

import com.mathworks.widgets.Gui;
import org.junit.After;
import org.junit.Test;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DTDocumentBarTest {
    /**
     * Set by open; it stays null in findsTheEdgeNearestToAPoint, which never opens a desktop.
     */
    private Desktop fDesktop;
    /**
     * Documents in the order open added them. An index here keeps naming the same document after
     * the bar reorders or closes buttons, so client(1) is always b.m.
     */
    private final List<DesktopTest.Tool> fDocuments = new ArrayList<>();

    @After
    public void closeDesktop() throws Exception {
        // Needed for the edge test, which leaves fDesktop null.
        if (fDesktop != null) {
            Gui.onEdt(() -> fDesktop.close());
        }
    }

    /**
     * Each call builds a new desktop whose name is made unique by System.nanoTime(). The main
     * frame is validated so the container is laid out before the tests read its bar.
     */
    private DTDocumentContainer open(String... titles) throws Exception {
        return Gui.onEdt(() -> {
            fDesktop = new Desktop("DTDocumentBarTest" + System.nanoTime());
            for (String title : titles) {
                DesktopTest.Tool document = new DesktopTest.Tool(title, title);
                // makeDocument puts every title into the "Editor" group, the group whose container
                // this returns.
                document.makeDocument("Editor");
                fDesktop.addClient(document);
                fDocuments.add(document);
            }
            fDesktop.getMainFrame().validate();
            return fDesktop.getGroup("Editor").getDocumentContainer();
        });
    }

    /**
     * Texts in the order Gui.find yields the toggle buttons; the assertions read this as the bar's
     * left-to-right order.
     */
    private static List<String> buttons(DTDocumentContainer container) {
        List<String> texts = new ArrayList<>();
        for (JToggleButton button : Gui.find(container.getDocumentBar(), JToggleButton.class)) {
            texts.add(button.getText());
        }
        return texts;
    }

    private DTClient client(int index) {
        return fDesktop.getDTClient(fDocuments.get(index));
    }

    @Test
    public void listsTheDocumentsOfTheGroupAndSelectsReordersAndClosesThem() throws Exception {
        DTDocumentContainer container = open("a.m", "b.m", "c.m");
        Gui.onEdt(() -> {
            assertEquals(List.of("a.m", "b.m", "c.m"), buttons(container));
            // Clicking the first button, a.m, selects that document.
            Gui.find(container.getDocumentBar(), JToggleButton.class).get(0).doClick();
            assertSame(client(0), container.getSelectedDocument());
            // Validated first so visibility is read after the container has laid itself out with
            // a.m selected.
            container.validate();
            assertTrue(client(0).getInternalFrame().isVisible());

            // To the end of the bar, then one back, by the move actions of the button's menu.
            Action[] moves = container.getDocumentBar().getDocumentMoveActions(client(0));
            assertFalse(moves[0].isEnabled());      // no way back from the first place
            // Index 3 moves the document to the end, turning a, b, c into b, c, a.
            moves[3].actionPerformed(null);
            assertEquals(List.of("b.m", "c.m", "a.m"), buttons(container));
            // The actions are fetched again, because index 0 was disabled while a.m stood first.
            // Moving one back turns b, c, a into b, a, c.
            container.getDocumentBar().getDocumentMoveActions(client(0))[0].actionPerformed(null);
            assertEquals(List.of("b.m", "a.m", "c.m"), buttons(container));

            // A title change shows on the button.
            fDocuments.get(1).rename("renamed.m");
            assertEquals(List.of("renamed.m", "a.m", "c.m"), buttons(container));

            // Its close button closes the document.
            DTClient first = client(1);
            // A document's close button is found by the name "CloseDocument" plus its client's
            // component name.
            Gui.find(container.getDocumentBar(), AbstractButton.class).stream()
               .filter(b -> ("CloseDocument" + first.getComponentName()).equals(b.getName()))
               .findFirst().get().doClick();
            assertNull(fDesktop.getDTClient(fDocuments.get(1)));
            assertEquals(List.of("a.m", "c.m"), buttons(container));
        });
    }

    @Test
    public void movesTheSelectedDocumentWithTheKeysAndTheBarByItsGrip() throws Exception {
        DTDocumentContainer container = open("a.m", "b.m");
        Gui.onEdt(() -> fDesktop.setClientSelected(client(0), true));
        Gui.press(fDocuments.get(0), 0);
        Gui.onEdt(() -> {
            // Ctrl+Alt+Right, sent with a.m's component as source while a.m is selected, moves it
            // one place right: a, b becomes b, a.
            KeyEvent right = new KeyEvent(fDocuments.get(0), KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                          KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_RIGHT,
                                          KeyEvent.CHAR_UNDEFINED);
            SwingUtilities.processKeyBindings(right);
            assertEquals(List.of("b.m", "a.m"), buttons(container));

            // Dragging the grip to the right side puts the bar there.
            Component grip = container.getDocumentBar().getComponent(1);
            // Two pixels inside the container's right edge, at half its height.
            Point east = new Point(container.getWidth() - 2, container.getHeight() / 2);
            send(grip, MouseEvent.MOUSE_PRESSED, new Point(2, 2));
            // The drag passes (60, 60) in container coordinates before it reaches the east edge.
            // Each point is converted into the grip's coordinates, because the events are
            // dispatched to the grip.
            send(grip, MouseEvent.MOUSE_DRAGGED, SwingUtilities.convertPoint(container, new Point(60, 60), grip));
            send(grip, MouseEvent.MOUSE_DRAGGED, SwingUtilities.convertPoint(container, east, grip));
            send(grip, MouseEvent.MOUSE_RELEASED, SwingUtilities.convertPoint(container, east, grip));
            assertEquals(SwingConstants.EAST, container.getBarPosition());
            assertEquals(SwingConstants.VERTICAL, container.getDocumentBar().getOrientation());
        });
    }

    /**
     * Builds a button-1 mouse event with both local and screen coordinates. The button-down mask
     * is set for press and drag but is 0 for release, when no button is held any more.
     */
    private static void send(Component component, int id, Point point) {
        Point screen = new Point(point);
        SwingUtilities.convertPointToScreen(screen, component);
        component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(),
                                               id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                                               point.x, point.y, screen.x, screen.y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void findsTheEdgeNearestToAPoint() {
        // With 0.25 and a size of 100 by 50, the expected edges are: (50, 5), 5 pixels from the
        // top, gives NORTH; (3, 25) gives WEST; (97, 25) gives EAST; (50, 48) gives SOUTH; and the
        // middle point (50, 25) gives CENTER.
        java.awt.Dimension size = new java.awt.Dimension(100, 50);
        assertEquals(SwingConstants.CENTER, DTDragUtilities.getNearestEdge(new Point(50, 25), size, 0.25f));
        assertEquals(SwingConstants.NORTH, DTDragUtilities.getNearestEdge(new Point(50, 5), size, 0.25f));
        assertEquals(SwingConstants.SOUTH, DTDragUtilities.getNearestEdge(new Point(50, 48), size, 0.25f));
        assertEquals(SwingConstants.WEST, DTDragUtilities.getNearestEdge(new Point(3, 25), size, 0.25f));
        assertEquals(SwingConstants.EAST, DTDragUtilities.getNearestEdge(new Point(97, 25), size, 0.25f));
    }
}
