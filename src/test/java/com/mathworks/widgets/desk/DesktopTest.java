/*
 * Exercises Desktop as the host of tools. The tests cover adding clients, docking, undocking and
 * closing them with their listener events, and grouping and tiling documents. They also cover
 * minimizing and restoring, close vetoes and deferrals, the dock control and undock key, mouse
 * selection, context action routing, and which frame shows a tool's menu and status bars. The
 * nested Tool, Guarded and TextTool classes are DTClientBase subclasses, and the other desktop
 * tests here use Tool as well. Tests that need real mouse clicks use openOnScreen and
 * Gui.robotClick outside the event thread; the rest run in Gui.onEdt blocks. Each test stores its
 * desktop in fDesktop, which the @After method closes.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.widgets.Gui;
import org.junit.After;
import org.junit.Test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DesktopTest {
    /** A tool, as a host writes one: a panel that sets its client properties. */
    static class Tool extends DTClientBase {
        /**
         * The client name is used to build control names such as "MinimizeWorkspace" and
         * "CloseWorkspace". The title is what the title bar and the undocked frame show.
         */
        Tool(String name, String title) {
            add(new JLabel(title));
            setClientName(name);
            setTitle(title);
        }

        void rename(String title) {
            setTitle(title);
        }

        void makeDocument(String group) {
            // Multiple instances together with a group name make the tool a document of that
            // group.
            setMultipleInstances(true);
            setGroup(group);
        }
    }

    /** A tool whose close is first vetoed, then deferred, then approved; it cannot be undocked. */
    static class Guarded extends Tool {
        Guarded() {
            super("Guarded", "Guarded");
            // The first close attempt is vetoed, and the user may not undock the tool.
            vetoClose();
            setPermitUserUndock(false);
        }

        /**
         * With defer true, a close requested afterwards stays pending. With false, approveClose
         * lets the pending close finish, which removes the client, as
         * bringsBackAMinimizedToolAndHonoursCloseVetoes shows.
         */
        void deferThenApprove(boolean defer) {
            vetoClose(null);
            if (defer) {
                deferClose();
            } else {
                approveClose(new Object());
            }
        }
    }

    /** A tool of a text area, with the context actions and bars it is given. */
    static class TextTool extends DTClientBase {
        /**
         * Tests click into this area to select the tool with the mouse.
         */
        final JTextArea fText = new JTextArea();

        /**
         * The menu bar and status bar may be null, and contextActions may be empty.
         */
        TextTool(String name, JMenuBar menuBar, MJStatusBar statusBar, Action... contextActions) {
            setLayout(new BorderLayout());
            add(new JScrollPane(fText));
            setClientName(name);
            setTitle(name);
            setMenuBar(menuBar);
            setStatusBar(statusBar);
            setContextActions(contextActions);
        }
    }

    /** The button of that name in the container. */
    static AbstractButton button(Container root, String name) {
        // Optional.get throws NoSuchElementException when no button in the container has the name.
        return Gui.find(root, AbstractButton.class).stream().filter(b -> name.equals(b.getName())).findFirst().get();
    }

    /** Clicks the button of that name in the container. */
    static void click(Container root, String name) {
        button(root, name).doClick();
    }

    /** Presses Ctrl+Shift+U, the undock key, in the component. */
    private static void pressUndockKey(Component component) {
        // The event is dispatched straight to the component rather than through the focus system.
        component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                             InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_U,
                                             KeyEvent.CHAR_UNDEFINED));
    }

    private Desktop fDesktop;

    @After
    public void closeDesktop() throws Exception {
        if (fDesktop != null) {
            Gui.onEdt(() -> fDesktop.close());
        }
    }

    @Test
    public void hostsAToolAsAClientThatDocksUndocksAndCloses() throws Exception {
        List<String> events = new ArrayList<>();
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DesktopTest" + System.nanoTime());
            Tool tool = new Tool("Workspace", "Workspace");
            // The listener is registered before addClient, so the "opened" event is caught.
            fDesktop.addClientListener(tool, new DTClientAdapter() {
                public void clientOpened(DTClientEvent e) { events.add("opened"); }
                public void clientDocked(DTClientEvent e) { events.add("docked"); }
                public void clientUndocked(DTClientEvent e) { events.add("undocked"); }
                public void clientClosed(DTClientEvent e) { events.add("closed"); }
            });
            fDesktop.addClient(tool);
            DTClient client = fDesktop.getDTClient(tool);
            assertSame(fDesktop, tool.getParentDesktop());
            assertTrue(client.getLocation().isDocked());
            assertSame(fDesktop.getMainFrame(), SwingUtilities.getWindowAncestor(tool));
            assertTrue(client.isSelected());

            // A new title reaches the title bar.
            tool.rename("Variables");
            // The first label in the title bar holds the title.
            assertEquals("Variables", Gui.find(client.getInternalFrame().getTitleBar(), JLabel.class).get(0).getText());

            client.getUndockAction().actionPerformed(null);
            Window own = SwingUtilities.getWindowAncestor(tool);
            assertTrue(own instanceof DTSingleClientFrame);
            assertEquals("Variables", ((DTSingleClientFrame) own).getTitle());
            assertFalse(client.getLocation().isDocked());

            client.getDockAction().actionPerformed(null);
            assertSame(fDesktop.getMainFrame(), SwingUtilities.getWindowAncestor(tool));
            // Docking disposes of the undocked frame, so it is no longer displayable.
            assertFalse(own.isDisplayable());

            client.getCloseAction().actionPerformed(null);
            assertNull(fDesktop.getDTClient(tool));
            assertNull(tool.getParent());
            // The closed client's listeners are let go.
            assertTrue(fDesktop.getClientListeners(tool).isEmpty());
        });
        // Adding the tool docks it, yet no "docked" event comes before "undocked"; only the
        // explicit dock action reports one.
        assertEquals(List.of("opened", "undocked", "docked", "closed"), events);
    }

    @Test
    public void keepsDocumentsInTheirGroupArrangedAsAsked() throws Exception {
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DesktopTest" + System.nanoTime());
            Tool one = new Tool("one.m", "one.m");
            Tool two = new Tool("two.m", "two.m");
            one.makeDocument("Editor");
            two.makeDocument("Editor");
            fDesktop.addClient(one);
            fDesktop.addClient(two);
            DTGroup editor = fDesktop.getGroup("Editor");
            // Documents are listed in the order they were added.
            assertEquals(List.of(fDesktop.getDTClient(one), fDesktop.getDTClient(two)), editor.getDockedDocuments());
            assertSame(fDesktop.getMainFrame(), editor.getContainingFrame());
            fDesktop.getMainFrame().validate();
            // Maximized: the selected document alone shows.
            assertFalse(fDesktop.getDTClient(one).getInternalFrame().isVisible());
            assertTrue(fDesktop.getDTClient(two).getInternalFrame().isVisible());

            DTDocumentContainer.Tiling tiling = new DTDocumentContainer.Tiling(2, 1);
            tiling.setColumnWidths(new float[]{0.25f, 0.75f});
            fDesktop.setDocumentTiling(editor, tiling);
            fDesktop.getMainFrame().validate();
            DTInternalFrame left = fDesktop.getDTClient(one).getInternalFrame();
            DTInternalFrame right = fDesktop.getDTClient(two).getInternalFrame();
            assertTrue(left.isVisible() && right.isVisible());
            // With columns of 0.25 and 0.75, the right frame is about three times the left one,
            // within 3 pixels.
            assertEquals(left.getWidth() * 3, right.getWidth(), 3);

            fDesktop.closeGroup(editor, true, false);
            assertNull(fDesktop.getGroup("Editor"));
            assertNull(fDesktop.getDTClient(one));
            assertNull(one.getParent());
        });
    }

    /** A new desktop with the tools added, in that order. */
    private void open(Tool... tools) {
        // Does not switch threads itself; every caller runs it inside Gui.onEdt.
        fDesktop = new Desktop("DesktopTest" + System.nanoTime());
        for (Tool tool : tools) {
            fDesktop.addClient(tool);
        }
    }

    @Test
    public void bringsBackAMinimizedToolAndHonoursCloseVetoes() throws Exception {
        Gui.onEdt(() -> {
            Tool tool = new Tool("Workspace", "Workspace");
            Guarded guarded = new Guarded();
            open(tool, guarded);
            DTClient client = fDesktop.getDTClient(tool);
            click(client.getInternalFrame(), "MinimizeWorkspace");
            // Minimizing takes the internal frame out of its parent and clears the toggle action's
            // selection.
            assertNull(client.getInternalFrame().getParent());
            assertFalse(client.getToggleAction().isSelected());
            // Show > Workspace brings it back.
            client.getToggleAction().actionPerformed(null);
            assertSame(fDesktop.getMainFrame(), SwingUtilities.getWindowAncestor(tool));
            assertTrue(client.getToggleAction().isSelected());

            DTClient vetoing = fDesktop.getDTClient(guarded);
            // The Guarded constructor vetoed close, so the client survives this click.
            click(vetoing.getInternalFrame(), "CloseGuarded");
            assertSame(vetoing, fDesktop.getDTClient(guarded));
            // A deferred close waits for the tool's approval.
            guarded.deferThenApprove(true);
            // This close is deferred, so the client stays until deferThenApprove(false) approves
            // it.
            vetoing.getCloseAction().actionPerformed(null);
            assertSame(vetoing, fDesktop.getDTClient(guarded));
            guarded.deferThenApprove(false);
            assertNull(fDesktop.getDTClient(guarded));
        });
    }

    @Test
    public void closingAGroupLeavesItOpenWhileADocumentVetoesUnlessForced() throws Exception {
        Gui.onEdt(() -> {
            Tool free = new Tool("free.m", "free.m");
            Guarded guarded = new Guarded();
            free.makeDocument("Editor");
            guarded.makeDocument("Editor");
            open(free, guarded);
            DTGroup editor = fDesktop.getGroup("Editor");
            // The group's close action closes free.m, but guarded's veto keeps it and the group
            // open.
            editor.getCloseAction().actionPerformed(null);
            assertNull(fDesktop.getDTClient(free));
            assertEquals(List.of(fDesktop.getDTClient(guarded)), editor.getDockedDocuments());
            // closeGroup with these arguments removes the group and the vetoing document despite
            // the veto.
            fDesktop.closeGroup(editor, true, false);
            assertNull(fDesktop.getGroup("Editor"));
            assertNull(fDesktop.getDTClient(guarded));
        });
    }

    @Test
    public void givesAnUndockedToolADockControlAndUndocksOnlyWhatMayBeUndocked() throws Exception {
        Gui.onEdt(() -> {
            Tool tool = new Tool("Workspace", "Workspace");
            Guarded guarded = new Guarded();
            open(tool, guarded);
            DTClient client = fDesktop.getDTClient(tool);
            client.getUndockAction().actionPerformed(null);
            Window own = SwingUtilities.getWindowAncestor(tool);
            // An undocked tool's frame holds a dock button named "FloatingDock" plus the client
            // name. Once docked, the internal frame has no such button.
            click((DTSingleClientFrame) own, "FloatingDockWorkspace");
            assertTrue(client.getLocation().isDocked());
            assertTrue(Gui.find(client.getInternalFrame(), AbstractButton.class).stream()
                          .noneMatch(b -> "FloatingDockWorkspace".equals(b.getName())));

            // Ctrl+Shift+U, typed in a tool that may not be undocked, leaves it docked.
            pressUndockKey(guarded);
            assertTrue(fDesktop.getDTClient(guarded).getLocation().isDocked());
            pressUndockKey(tool);
            assertFalse(client.getLocation().isDocked());
        });
    }

    /** A new desktop of the tools, its main frame on the screen, above any other window. */
    private void openOnScreen(DTClientBase... tools) throws Exception {
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DesktopTest" + System.nanoTime());
            for (DTClientBase tool : tools) {
                fDesktop.addClient(tool);
            }
            // After the frame is brought to the front, the loop waits up to 60 tries of 50 ms for
            // it to show, then a further 300 ms.
            fDesktop.getMainFrame().toFront();
        });
        for (int i = 0; i < 60 && !Gui.onEdt(() -> fDesktop.getMainFrame().isShowing()); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        Gui.flush();
    }

    private JLabel title(DTClientBase tool) throws Exception {
        return Gui.onEdt(() -> Gui.find(fDesktop.getDTClient(tool).getInternalFrame().getTitleBar(), JLabel.class).get(0));
    }

    @Test
    public void aClickOnAToolsTitleOrIntoItSelectsItAndTheHostButtonRunsItsContextAction() throws Exception {
        List<String> ran = new ArrayList<>();
        // Tagging Two's action with the "Find" merge tag lets the host button, registered with the
        // same tag, run it while Two is selected.
        DTMenuMergeTag find = new DTMenuMergeTag("Find");
        Action findInTwo = Gui.action("Two's find", ran);
        findInTwo.putValue(DTMenuMergeTag.class.getName(), find);
        JButton button = new JButton(Gui.action("host's find", ran));
        TextTool one = new TextTool("One", null, null);
        TextTool two = new TextTool("Two", null, null, findInTwo);
        openOnScreen(one, two);
        Gui.onEdt(() -> {
            fDesktop.getContextActionManager().register(find, button);
            fDesktop.getMainFrame().getContentPane().add(button, BorderLayout.NORTH);
            fDesktop.getMainFrame().validate();
        });
        Gui.robotClick(title(one), 5, 5);
        assertTrue(fDesktop.getDTClient(one).isSelected());
        assertFalse(fDesktop.getDTClient(two).isSelected());
        // One has no "Find" context action, so this click runs the button's own action; the later
        // click, with Two selected, runs Two's.
        Gui.robotClick(button, 5, 5);
        Gui.robotClick(two.fText, 20, 20);
        assertTrue(fDesktop.getDTClient(two).isSelected());
        Gui.robotClick(button, 5, 5);
        // Only one entry per click: the host action first, then Two's.
        assertEquals(List.of("host's find", "Two's find"), ran);
    }

    @Test
    public void theFrameThatHoldsAToolShowsItsMenuBarAndStatusBar() throws Exception {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(new JMenu("WsMenu"));
        MJStatusBar statusBar = new MJStatusBar();
        statusBar.setText("ws status");
        TextTool one = new TextTool("One", menuBar, statusBar);
        TextTool two = new TextTool("Two", null, null);
        openOnScreen(one, two);
        DTFrame main = Gui.onEdt(() -> fDesktop.getMainFrame());
        // Docked, one's bars show in the main frame while it is selected.
        Gui.robotClick(title(one), 5, 5);
        assertSame(main, SwingUtilities.getWindowAncestor(menuBar));
        assertTrue(menuBar.isShowing() && statusBar.isShowing());
        Gui.robotClick(two.fText, 20, 20);
        // Selecting Two, which has no menu bar, leaves the main frame without one.
        assertNull(main.getJMenuBar());
        assertFalse(statusBar.isShowing());

        // Undocked, its own frame shows them, whichever tool is selected.
        Gui.robotClick(Gui.onEdt(() -> button(fDesktop.getDTClient(one).getInternalFrame(), "UndockOne")), 5, 5);
        Window own = SwingUtilities.getWindowAncestor(one);
        assertTrue(own instanceof DTSingleClientFrame);
        Gui.robotClick(two.fText, -20, -20);
        // Selecting Two no longer moves One's bars, because they now belong to One's own frame.
        assertTrue(fDesktop.getDTClient(two).isSelected());
        assertSame(own, SwingUtilities.getWindowAncestor(menuBar));
        assertSame(own, SwingUtilities.getWindowAncestor(statusBar));
        assertTrue(menuBar.isShowing() && statusBar.isShowing());
        assertNull(main.getJMenuBar());
    }
}
