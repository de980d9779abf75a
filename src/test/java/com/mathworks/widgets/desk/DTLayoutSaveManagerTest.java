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

    /** Waits out the save delay. */
    private static void waitForSave() throws Exception {
        Thread.sleep(900);
        Gui.flush();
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
        waitForSave();
        // The first save keeps the file it replaces.
        assertEquals("<DesktopLayout/>", read(new File(layout.getPath() + ".prev")));
        assertTrue(read(layout).contains("<Client Docked=\"true\" Name=\"Workspace\"/>"));

        Gui.onEdt(() -> {
            DTClient client = desktop[0].getDTClient(desktop[0].getSingletons().get(0).getComponent());
            client.getUndockAction().actionPerformed(null);
            SwingUtilities.getWindowAncestor(client.getComponent()).setBounds(0, 0, 400, 300);
        });
        waitForSave();
        assertTrue(read(layout).contains("<Client Docked=\"false\""));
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
