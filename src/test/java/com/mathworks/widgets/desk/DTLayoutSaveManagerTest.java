package com.mathworks.widgets.desk;

import com.mathworks.widgets.Gui;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DTLayoutSaveManagerTest {
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "utf-8");
    }

    /** Waits out the save delay: until the layout file holds the text, five seconds at most. */
    private static String waitForSave(File layout, String text) throws Exception {
        for (int i = 0; i < 50 && !(layout.exists() && read(layout).contains(text)); i++) {
            Thread.sleep(100);
        }
        Gui.flush();
        return read(layout);
    }

    @Test
    public void savesTheLayoutShortlyAfterAChangeAndTheNextDesktopFollowsIt() throws Exception {
        String name = "DTLayoutSaveManagerTest" + System.nanoTime();
        Desktop[] desktop = new Desktop[1];
        File layout = Gui.onEdt(() -> {
            desktop[0] = new Desktop(name);
            File file = desktop[0].getInitFile(true);
            Files.write(file.toPath(), "<DesktopLayout/>".getBytes("utf-8"));
            desktop[0].addClient(new DesktopTest.Tool("Workspace", "Workspace"));
            return file;
        });
        String saved = waitForSave(layout, "Workspace");
        // The first save keeps the file it replaces.
        assertEquals("<DesktopLayout/>", read(new File(layout.getPath() + ".prev")));
        assertTrue(saved.contains("<Client Docked=\"true\" Name=\"Workspace\"/>"));

        Gui.onEdt(() -> {
            DTClient client = desktop[0].getDTClient(desktop[0].getSingletons().get(0).getComponent());
            client.getUndockAction().actionPerformed(null);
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
            assertEquals(400, location.getFrameBounds().width, 1);
            next.close();
        });
    }
}
