package com.mathworks.widgets.desk;

import com.mathworks.widgets.Gui;
import org.junit.After;
import org.junit.Test;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DTOnTopWindowTest {
    static class Palette extends DesktopTest.Tool {
        Palette(boolean tearOff) {
            super("Palette", "Palette");
            if (tearOff) {
                setDockableTearOff(true);
            } else {
                setOnTopWhenUndocked(true);
            }
        }
    }

    private Desktop fDesktop;

    @After
    public void closeDesktop() throws Exception {
        DTOnTopWindow.setSuppressCollapseAnimation(false);
        if (fDesktop != null) {
            Gui.onEdt(() -> fDesktop.close());
        }
    }

    private DTOnTopWindow undock(Palette palette) throws Exception {
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DTOnTopWindowTest" + System.nanoTime());
            fDesktop.addClient(palette);
        });
        // The main frame comes up: its first moves and resizes, which would dismiss an anchored
        // tear-off, are no user's.
        for (int i = 0; i < 60 && !Gui.onEdt(() -> fDesktop.getMainFrame().isShowing()
                && fDesktop.getMainFrame().getLocationOnScreen().equals(fDesktop.getMainFrame().getLocation())); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        Gui.flush();
        return Gui.onEdt(() -> {
            fDesktop.getDTClient(palette).getUndockAction().actionPerformed(null);
            return (DTOnTopWindow) SwingUtilities.getWindowAncestor(palette);
        });
    }

    /**
     * Waits until the window is where it was put and stays there a while, three seconds at most,
     * so that the window system's late word on an earlier place does not move it back.
     */
    private static void settle(DTOnTopWindow window, int x, int y) throws Exception {
        Point place = new Point(x, y);
        for (int stable = 0, i = 0; stable < 4 && i < 60; i++) {
            Thread.sleep(50);
            stable = Gui.onEdt(() -> place.equals(window.getLocationOnScreen()) && place.equals(window.getLocation()))
                     ? stable + 1 : 0;
        }
        Gui.flush();
    }

    @Test
    public void floatsAnUndockedClientAboveItsFrameAndKeepsItsPlace() throws Exception {
        Palette palette = new Palette(false);
        DTOnTopWindow window = undock(palette);
        DTClient client = Gui.onEdt(() -> fDesktop.getDTClient(palette));
        Rectangle docked = Gui.onEdt(() -> client.getLastLocation().getFrameBounds());
        Gui.onEdt(() -> {
            assertSame(fDesktop.getMainFrame(), window.getOwner());
            // It starts 20 pixels up and left of where it was docked, at its docked size.
            assertEquals(new Rectangle(Math.max(docked.x - 20, 0), Math.max(docked.y - 20, 0), docked.width, docked.height),
                         window.getBounds());
            window.setLocation(120, 140);
        });
        settle(window, 120, 140);
        Gui.onEdt(() -> assertEquals(new Rectangle(120, 140, docked.width, docked.height),
                                     client.getLocation().getFrameBounds()));

        // The arrow keys move it, a step a key, until Enter. (The keys go to the mover itself, as
        // the focus manager hands them on once the focus has settled; each step waits for the
        // window system to have the window there.)
        DTKeyControlledMover mover = Gui.onEdt(() -> {
            DTKeyControlledMover keyMover = new DTKeyControlledMover();
            keyMover.activate(client);
            return keyMover;
        });
        int[][] steps = {{KeyEvent.VK_RIGHT, 128, 140}, {KeyEvent.VK_DOWN, 128, 148}, {KeyEvent.VK_ENTER, 128, 148}};
        for (int[] step : steps) {
            Gui.onEdt(() -> mover.dispatchKeyEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                                                0, step[0], KeyEvent.CHAR_UNDEFINED)));
            settle(window, step[1], step[2]);
        }
        Gui.onEdt(() -> {
            assertEquals(new Rectangle(128, 148, docked.width, docked.height), window.getBounds());

            client.getDockAction().actionPerformed(null);
            assertTrue(window.hasBeenDisposed());
            assertSame(fDesktop.getMainFrame(), SwingUtilities.getWindowAncestor(palette));
        });
    }

    @Test
    public void anchorsATearOffThatDropsDownWhenSelectedAndCanBeDetached() throws Exception {
        DTOnTopWindow.setSuppressCollapseAnimation(true);
        Palette palette = new Palette(true);
        List<String> events = new ArrayList<>();
        DTOnTopWindow window = undock(palette);
        Gui.onEdt(() -> {
            DTClient client = fDesktop.getDTClient(palette);
            client.addClientListener(new DTClientAdapter() {
                public void clientAnchored(DTClientEvent e) { events.add("anchored"); }
                public void clientDetached(DTClientEvent e) { events.add("detached"); }
            });
            assertTrue(client.getLocation().isAnchored());
            client.getDetachAction().actionPerformed(null);
            assertFalse(client.getLocation().isAnchored());
            assertTrue(window.isVisible());
            client.getAnchorAction().actionPerformed(null);
            // Anchoring hides it and deselects the client; selecting it drops it down again.
            assertFalse(window.isVisible());
            assertFalse(client.isSelected());
            fDesktop.setClientSelected(client, true);
            assertTrue(window.isVisible());
            assertEquals(client.getAnchoredBounds(), window.getBounds());
        });
        assertEquals(List.of("detached", "anchored"), events);
    }
}
