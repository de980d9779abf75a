/*
 * Checks that a Desktop writes its layout to its init file shortly after a change, and that a new
 * Desktop of the same name rebuilds clients from that file. The rebuilt state covers docked state,
 * frame size, docked order, document tiling, bar position and an undocked group's size. Each test
 * changes the desktop, then polls the file through waitForSave until the expected text appears,
 * and only then closes that desktop and opens the next. Desktops made inside Gui.onEdt lambdas are
 * carried out through one-element arrays, because lambdas capture only effectively final locals.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.Gui;
import org.junit.Test;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DTLayoutSaveManagerTest {
    private static String read(File file) throws Exception {
        // The layout file is read as UTF-8 text.
        return new String(Files.readAllBytes(file.toPath()), "utf-8");
    }

    /** Waits out the save delay: until the layout file holds the text, five seconds at most. */
    private static String waitForSave(File layout, String text) throws Exception {
        // Up to 50 tries of 100 ms. If the text never appears, the file is read as it stands, so
        // the caller's assertion fails rather than this loop; a file that still does not exist
        // makes read throw.
        for (int i = 0; i < 50 && !(layout.exists() && read(layout).contains(text)); i++) {
            Thread.sleep(100);
        }
        Gui.flush();
        return read(layout);
    }

    @Test
    public void savesTheLayoutShortlyAfterAChangeAndTheNextDesktopFollowsIt() throws Exception {
        // The second desktop below reuses this name, which is how it finds the first desktop's
        // layout file.
        String name = "DTLayoutSaveManagerTest" + System.nanoTime();
        Desktop[] desktop = new Desktop[1];
        File layout = Gui.onEdt(() -> {
            desktop[0] = new Desktop(name);
            File file = desktop[0].getInitFile(true);
            // Seeds the file with an empty layout, so the first save has something to keep as the
            // ".prev" copy.
            Files.write(file.toPath(), "<DesktopLayout/>".getBytes("utf-8"));
            desktop[0].addClient(new DesktopTest.Tool("Workspace", "Workspace"));
            return file;
        });
        String saved = waitForSave(layout, "Workspace");
        // The first save keeps the file it replaces.
        assertEquals("<DesktopLayout/>", read(new File(layout.getPath() + ".prev")));
        // The single client is saved as docked, at order 0.
        assertTrue(saved.contains("<Client Docked=\"true\" Name=\"Workspace\" Order=\"0\"/>"));

        Gui.onEdt(() -> {
            // The only singleton is Workspace.
            DTClient client = desktop[0].getDTClient(desktop[0].getSingletons().get(0).getComponent());
            client.getUndockAction().actionPerformed(null);
            // The undocked frame is given a width of 400, which the next desktop must restore.
            SwingUtilities.getWindowAncestor(client.getComponent()).setBounds(0, 0, 400, 300);
        });
        assertTrue(waitForSave(layout, "<Client Docked=\"false\"").contains("<Client Docked=\"false\""));
        Gui.onEdt(() -> desktop[0].close());

        // A new desktop of the same name puts the client where the layout says.
        DesktopTest.Tool tool = new DesktopTest.Tool("Workspace", "Workspace");
        Gui.onEdt(() -> {
            Desktop next = new Desktop(name);
            next.addClient(tool);
            DTLocation location = next.getDTClient(tool).getLocation();
            assertFalse(location.isDocked());
            // The width is compared with a tolerance of 1 pixel.
            assertEquals(400, location.getFrameBounds().width, 1);
            next.close();
        });
    }

    @Test
    public void savesTheDocumentsArrangementAndTheDockedToolsOrderForTheNextDesktop() throws Exception {
        String name = "DTLayoutSaveManagerTest" + System.nanoTime();
        DesktopTest.Tool[] tools = new DesktopTest.Tool[4];
        // A Runnable builds the tools, so the second desktop gets fresh instances with the same
        // names and groups.
        Runnable addTools = () -> {
            tools[0] = new DesktopTest.Tool("A", "A");
            tools[1] = new DesktopTest.Tool("B", "B");
            tools[2] = new DesktopTest.Tool("a.m", "a.m");
            tools[3] = new DesktopTest.Tool("b.m", "b.m");
            tools[2].makeDocument("Editor");
            tools[3].makeDocument("Editor");
        };
        Desktop[] desktop = new Desktop[1];
        File layout = Gui.onEdt(() -> {
            desktop[0] = new Desktop(name);
            addTools.run();
            for (DesktopTest.Tool tool : tools) {
                desktop[0].addClient(tool);
            }
            // A is undocked and docked again: it comes last now.
            desktop[0].setClientDocked(desktop[0].getDTClient(tools[0]), false);
            desktop[0].setClientDocked(desktop[0].getDTClient(tools[0]), true);
            // Two columns of 0.25 and 0.75 make the second document three times as wide as the
            // first.
            DTDocumentContainer.Tiling tiling = new DTDocumentContainer.Tiling(2, 1);
            tiling.setColumnWidths(new float[]{0.25f, 0.75f});
            desktop[0].setDocumentTiling(desktop[0].getGroup("Editor"), tiling);
            return desktop[0].getInitFile(true);
        });
        // The bar is moved only after the tiling is on disk, so the second wait sees a save that
        // holds both changes.
        waitForSave(layout, "Tiling");
        Gui.onEdt(() -> desktop[0].setDocumentBarPosition(desktop[0].getGroup("Editor"), SwingConstants.WEST));
        // SwingConstants.WEST is concatenated as its int value, the form the saved attribute is
        // matched by.
        waitForSave(layout, "BarPosition=\"" + SwingConstants.WEST);
        Gui.onEdt(() -> desktop[0].close());

        Gui.onEdt(() -> {
            Desktop next = new Desktop(name);
            addTools.run();
            for (DesktopTest.Tool tool : tools) {
                next.addClient(tool);
            }
            List<String> order = new ArrayList<>();
            for (DTOccupant occupant : next.getMainFrame().getDocked()) {
                order.add(occupant.getName());
            }
            // B first, then the Editor group, then A, which was redocked last.
            assertEquals(List.of("B", "Editor", "A"), order);
            DTDocumentContainer container = next.getGroup("Editor").getDocumentContainer();
            assertEquals(DTDocumentContainer.TILED, container.getArrangement());
            assertEquals(SwingConstants.WEST, container.getBarPosition());
            next.getMainFrame().validate();
            // The restored 1:3 column ratio is checked with 3 pixels of tolerance.
            assertEquals(next.getDTClient(tools[2]).getInternalFrame().getWidth() * 3,
                         next.getDTClient(tools[3]).getInternalFrame().getWidth(), 3);
            next.close();
        });
    }

    @Test
    public void savesTheNewSizeOfAnUndockedGroupsFrame() throws Exception {
        DesktopTest.Tool document = new DesktopTest.Tool("a.m", "a.m");
        document.makeDocument("Editor");
        Desktop[] desktop = new Desktop[1];
        File layout = Gui.onEdt(() -> {
            desktop[0] = new Desktop("DTLayoutSaveManagerTest" + System.nanoTime());
            desktop[0].addClient(document);
            // Undocking the group gives it its own frame, which the test then resizes.
            desktop[0].setGroupDocked(desktop[0].getGroup("Editor"), false);
            return desktop[0].getInitFile(true);
        });
        waitForSave(layout, "Docked=\"false\"");
        String width = Gui.onEdt(() -> {
            Rectangle screen = WindowUtils.getScreenBounds();
            desktop[0].getGroup("Editor").getLocation().getFrame().setSize(screen.width / 2, 300);
            // The width is saved as a fraction of the screen width. For a 1920-pixel screen, 960 /
            // 1920 gives Width="0.5". For 1365 pixels, the integer half 682 is divided by 1365.
            return "Width=\"" + (float) (screen.width / 2) / screen.width + "\"";
        });
        String saved = waitForSave(layout, width);
        Gui.onEdt(() -> desktop[0].close());
        assertTrue(saved.contains(width));
    }
}
