/*
 * Tests the layout tool set that DTLayoutToolSetFactory builds for a Desktop. Its drop-down lists
 * the default layout, user layouts, save and organize entries, and show toggles. It also restores
 * or deletes layouts, is disabled while the layout is locked, and moves a quick access tool bar.
 * Each test places the tool set on a one-tab toolstrip built from a small XML configuration
 * through layoutTool, and reads the drop-down's popup list by item name. The last test builds the
 * default view tab for a document group and checks that its buttons tile the documents, move the
 * bar and float the documents.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.Gui;
import org.junit.After;
import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DTLayoutToolSetFactoryTest {
    private Desktop fDesktop;

    @After
    public void closeDesktop() throws Exception {
        // The layout is unlocked before close, undoing the lock the first test leaves. Every test
        // assigns fDesktop, so it is not checked for null.
        Gui.onEdt(() -> {
            fDesktop.setLayoutLocked(false);
            fDesktop.close();
        });
    }

    /** The drop-down of the layout tool, on a tab as the host's toolstrip would show it. */
    private static TSDropDownButton layoutTool(TSToolSet toolSet) throws Exception {
        // The tab holds a single tool that refers to the tool set by the id
        // 'desktop_layout_toolset', so the first drop-down found on the tab is the layout tool.
        TSTabConfiguration configuration = new TSTabConfiguration(new SimpleDOMParser().parse(new StringReader(
                "<tab id='home' title='Home'><section id='environment' title='Environment'>"
                + "<tool id='layout' toolset='desktop_layout_toolset'/></section></tab>")));
        ToolstripTab tab = TSFactory.createTab(configuration, new TSToolSet[]{toolSet});
        return Gui.find(tab, TSDropDownButton.class).get(0);
    }

    private static List<String> names(PopupList list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Strips the tool set's prefix, so "desktop_layout_toolset:save_layout" becomes
            // "save_layout".
            names.add(list.getModel().getElementAt(i).getName().replace("desktop_layout_toolset:", ""));
        }
        return names;
    }

    private static int indexOf(PopupList list, String name) {
        // Returns -1 when no item has that name, as List.indexOf does.
        return names(list).indexOf(name);
    }

    @Test
    public void offersTheLayoutsToRestoreSaveAndDeleteAndWhatToShow() throws Exception {
        DesktopTest.Tool workspace = new DesktopTest.Tool("Workspace", "Workspace");
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DTLayoutToolSetFactoryTest" + System.nanoTime());
            fDesktop.addClient(workspace);
            // "Mine" is saved before the tool set is built, so it appears in the first listing.
            fDesktop.saveLayout("Mine");
            TSToolSet toolSet = DTLayoutToolSetFactory.createToolSet(fDesktop, fDesktop.getMainFrame(), new Toolstrip());
            TSDropDownButton layout = layoutTool(toolSet);
            PopupList list = layout.getPopupList();
            // Without a quick access tool bar there is no choice of its place.
            assertEquals(List.of("layouts", "default_layout", "separator1", "set_layout:Mine", "separator2",
                                 "save_layout", "organize_layouts", "show", "toggle_Workspace", "toggle_titles",
                                 "toggle_toolstrip"),
                         names(list));
            assertFalse(names(list).contains("qab_location"));

            // The default layout docks what is undocked.
            fDesktop.getDTClient(workspace).getUndockAction().actionPerformed(null);
            // Choosing an item runs it; here it restores the default layout while Workspace is
            // undocked.
            list.choose(indexOf(list, "default_layout"));
            assertTrue(fDesktop.getDTClient(workspace).getLocation().isDocked());

            // A layout saved later is listed before the separator; deleting one takes it away.
            fDesktop.saveLayout("Later");
            // The popup list is fetched again after the save, and the new layout is expected
            // directly before separator2.
            list = layout.getPopupList();
            assertEquals(indexOf(list, "separator2") - 1, indexOf(list, "set_layout:Later"));
            // The layout item's action carries a context menu contributor. The first item it adds
            // to a menu deletes the layout, both from the list and from the layout library.
            ListItem mine = list.getModel().getElementAt(indexOf(list, "set_layout:Mine"));
            JPopupMenu menu = new JPopupMenu();
            ((TSContextMenuContributor) mine.getAction().getValue("toolstrip-context-menu-contributor"))
                    .contributeToToolsripContextMenu(menu, null);
            ((JMenuItem) menu.getComponent(0)).doClick();
            assertFalse(names(layout.getPopupList()).contains("set_layout:Mine"));
            assertEquals(-1, fDesktop.getLayoutLibrary().indexOfUserLayout("Mine"));

            fDesktop.setLayoutLocked(true);
            // A locked layout disables the whole drop-down.
            assertFalse(layout.isEnabled());
            return null;
        });
    }

    @Test
    public void restoresTheLayoutChosenByNameAfterLayoutsCameAndWentAndMovesTheQuickAccessBar() throws Exception {
        DesktopTest.Tool workspace = new DesktopTest.Tool("Workspace", "Workspace");
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DTLayoutToolSetFactoryTest" + System.nanoTime());
            fDesktop.addClient(workspace);
            DTClient client = fDesktop.getDTClient(workspace);
            // "beta" and "zz" are saved docked, "zeta" undocked. The client is docked again before
            // the tool set is built, so choosing "zeta" must undock it.
            fDesktop.saveLayout("beta");
            fDesktop.saveLayout("zz");
            client.getUndockAction().actionPerformed(null);
            fDesktop.saveLayout("zeta");
            client.getDockAction().actionPerformed(null);
            Toolstrip toolstrip = new Toolstrip();
            QuickAccessToolBar bar = new QuickAccessToolBar();
            toolstrip.setQuickAccessToolBar(bar);
            TSToolSet toolSet = DTLayoutToolSetFactory.createToolSet(fDesktop, fDesktop.getMainFrame(), toolstrip);
            TSDropDownButton layout = layoutTool(toolSet);
            // "alpha" is added and "zz" removed after the tool set exists; "zeta" must still be
            // found and restored by its name.
            fDesktop.saveLayout("alpha");
            fDesktop.getLayoutLibrary().removeUserLayout("zz");
            PopupList list = layout.getPopupList();
            list.choose(indexOf(list, "set_layout:zeta"));
            assertFalse(client.getLocation().isDocked());

            // "below_toolstrip" puts the quick access bar into the main frame; "toolstrip" puts it
            // back into the toolstrip.
            toolSet.getAction("below_toolstrip").actionPerformed(null);
            assertSame(fDesktop.getMainFrame(), SwingUtilities.getWindowAncestor(bar));
            toolSet.getAction("toolstrip").actionPerformed(null);
            assertSame(toolstrip, bar.getParent());
            return null;
        });
    }

    @Test
    public void buildsTheViewTabThatArrangesTheDocumentsOfAGroup() throws Exception {
        Gui.onEdt(() -> {
            fDesktop = new Desktop("DefaultViewTabFactoryTest" + System.nanoTime());
            for (String title : new String[]{"a.m", "b.m"}) {
                DesktopTest.Tool document = new DesktopTest.Tool(title, title);
                document.makeDocument("Editor");
                fDesktop.addClient(document);
            }
            // The tab covers the "Editor" group, which the loop filled with two documents.
            ToolstripTab tab = fDesktop.getDefaultViewTabFactory().createTab("Editor");
            DTDocumentContainer container = fDesktop.getGroup("Editor").getDocumentContainer();
            // "left_right" tiles the two documents side by side in two columns.
            click(tab, "left_right");
            assertEquals(DTDocumentContainer.TILED, container.getArrangement());
            assertEquals(2, container.getTiling().getColumnCount());
            click(tab, "bar_at_left");
            assertEquals(SwingConstants.WEST, container.getBarPosition());
            // The button for the chosen bar position shows as selected.
            assertTrue(find(tab, "bar_at_left").isSelected());
            click(tab, "float");
            assertEquals(DTDocumentContainer.FLOATING, container.getArrangement());
            // The tab is disposed before the desktop closes in the @After method.
            DefaultViewTabFactory.disposeTab(tab);
        });
    }

    private static AbstractButton find(ToolstripTab tab, String tool) {
        // The view tab names its buttons with the prefix "default_view_toolset:".
        return Gui.find(tab, AbstractButton.class).stream()
                  .filter(b -> ("default_view_toolset:" + tool).equals(b.getName())).findFirst().get();
    }

    private static void click(ToolstripTab tab, String tool) {
        find(tab, tool).doClick();
    }
}
