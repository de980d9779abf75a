/*
 * Tests that drive the quick access toolbar customization panel the way a user would, all on the
 * event dispatch thread. open builds a shared registry of two tool sets and tabs, a current and a
 * default configuration, the live bar and the panel, then shows them together in one frame. The
 * helpers act through that frame: tick and select send mouse presses, click presses named buttons,
 * and rows, preview and quickAccessBar read the tree, the preview bar and the live bar back as
 * strings for assertions. Each test registers any extra tabs, calls open before any helper, and
 * close disposes the frame after it.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.Gui;
import org.junit.After;
import org.junit.Test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuickAccessToolBarCustomizationPanelTest {
    /**
     * Three plain tools, all used by the Home tab.
     */
    private static final String FILE = "<toolset id='file'><tool id='new' label='New'/><tool id='open' label='Open'/>"
                                       + "<tool id='save' label='Save'/></toolset>";
    /**
     * Covers several tool kinds: a separator, a group with no header, a labelled group, and a
     * drop-down with a child. The tests expect a tab holding only the separator to be left out of
     * the tree, Area to sit at the level of the group with no header, and Shapes to appear as a
     * row without a check box.
     */
    private static final String PLOT = "<toolset id='plot'><tool id='line' label='Line'/><tool id='bar' label='Bar'/>"
                                       + "<tool id='sep' type='SEPARATOR'/>"
                                       + "<tool id='flat' type='GROUP' header='NONE'/><tool id='area' label='Area' parent='flat'/>"
                                       + "<tool id='shapes' type='GROUP' label='Shapes'/>"
                                       + "<tool id='pie' label='Pie' parent='shapes'/>"
                                       + "<tool id='recent' type='DROP_DOWN' label='Recent'/><tool id='one' label='One' parent='recent'/>"
                                       + "</toolset>";

    /**
     * Shared by open and by the tests, which register extra tabs on it before open and also after
     * it.
     */
    private final TSRegistry fRegistry = new TSRegistry();
    private QuickAccessConfiguration fConfig;
    private QuickAccessConfiguration fDefault;
    private QuickAccessToolBar fBar;
    private QuickAccessToolBarCustomizationPanel fPanel;
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> fFrame.dispose());
    }

    /**
     * The tab id fills both arguments of TSToolPath. For example, path("home", "file", "save")
     * names tool save of tool set file on tab home.
     */
    private static TSToolPath path(String tab, String toolSet, String tool) {
        return new TSToolPath(tab, tab).appendTool(tool, toolSet, false);
    }

    /**
     * title is raw attribute text with a leading space, or "" for none, and the section reuses the
     * tab id. tab("home", " title='Home'", "file", "new") gives <tab id='home'
     * title='Home'><section id='home'><tool id='new' toolset='file'/></section></tab>.
     */
    private static String tab(String id, String title, String toolSet, String... tools) {
        StringBuilder xml = new StringBuilder("<tab id='" + id + "'" + title + "><section id='" + id + "'>");
        for (String tool : tools) {
            xml.append("<tool id='").append(tool).append("' toolset='").append(toolSet).append("'/>");
        }
        return xml.append("</section></tab>").toString();
    }

    private void addTab(String xml) throws Exception {
        fRegistry.addTabConfiguration(new TSTabConfiguration(new SimpleDOMParser().parse(new StringReader(xml))));
    }

    /** The host's part: tool sets, the Home and Plots tabs, the configurations, the bar, the panel shown. */
    private void open(TSToolPath... tools) throws Exception {
        // Each tool set is both registered with the registry and kept in the array that the live
        // bar is built from.
        TSToolSet[] toolSets = new TSToolSet[2];
        int i = 0;
        for (String xml : new String[]{FILE, PLOT}) {
            toolSets[i] = new TSToolSet(new TSToolSetContents(new SimpleDOMParser().parse(new StringReader(xml))));
            fRegistry.replaceToolSetContents(toolSets[i++].getContents());
        }
        addTab(tab("home", " title='Home'", "file", "new", "open", "save"));
        addTab(tab("plots", " title='Plots'", "plot", "line", "bar"));
        // The default holds Save then Open, with Save's label shown, so Restore Default later
        // shows the preview "save=Save", "open".
        fDefault = new QuickAccessConfiguration();
        fDefault.insertTool(0, path("home", "file", "save"));
        fDefault.insertTool(1, path("home", "file", "open"));
        fDefault.setLabelVisible(path("home", "file", "save"), true);
        fConfig = new QuickAccessConfiguration();
        // Index -1 appends, so the bar keeps the tools in the order they are passed, as the first
        // test's check of file:save then plot:line shows.
        for (TSToolPath tool : tools) {
            fConfig.insertTool(-1, tool);
        }
        fBar = new QuickAccessToolBar(fConfig, toolSets);
        fPanel = new QuickAccessToolBarCustomizationPanel();
        fPanel.init(fConfig, fDefault, fRegistry, fBar);
        fPanel.updateRestoreDefaultAction();
        // The proxy and the layout controller's component go into the frame too, because click
        // looks for its buttons only inside the frame's content pane.
        JPanel content = new JPanel(new BorderLayout());
        content.add(fBar, BorderLayout.NORTH);
        content.add(fPanel, BorderLayout.CENTER);
        content.add(fPanel.getToolbarProxy(), BorderLayout.SOUTH);
        content.add(fPanel.getLayoutController().getComponent(), BorderLayout.EAST);
        fFrame = new JFrame();
        fFrame.add(content);
        fFrame.setBounds(100, 100, 800, 400);
        fFrame.setVisible(true);
    }

    private CheckBoxTree tree() {
        // Uses the first CheckBoxTree found in the panel. The row count is read again on each
        // pass, so rows revealed by an expansion are expanded as well, which opens the whole tree.
        CheckBoxTree tree = Gui.find(fPanel, CheckBoxTree.class).get(0);
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        return tree;
    }

    /** The rows of the tree, indented by depth, a tool's row with its check box as [x] or [ ]. */
    private List<String> rows() {
        CheckBoxTree tree = tree();
        List<String> rows = new ArrayList<>();
        // Starts at row 1 to skip the root.
        for (int row = 1; row < tree.getRowCount(); row++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
            // Tab headings are at level 1 and get no indent, each deeper level adds two spaces, so
            // Pie inside Shapes reads "    [x] Pie". Nodes without a check box show the text of
            // their user object.
            String indent = "  ".repeat(node.getLevel() - 1);
            rows.add(node instanceof DefaultCheckBoxNode
                     ? indent + (((DefaultCheckBoxNode) node).getSelectionState() == SelectionState.SELECTED ? "[x] " : "[ ] ")
                       + ((JLabel) node.getUserObject()).getText()
                     : indent + node.getUserObject());
        }
        return rows;
    }

    /** Clicks the check box of the tool's row, as the user does. */
    private void tick(String label) {
        CheckBoxTree tree = tree();
        // The first row in tree order with that label is pressed, which matters when a tool such
        // as Line appears under more than one tab.
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = tree.getPathForRow(row).getLastPathComponent();
            if (node instanceof DefaultCheckBoxNode
                    && label.equals(((JLabel) ((DefaultMutableTreeNode) node).getUserObject()).getText())) {
                Rectangle bounds = tree.getRowBounds(row);
                // Presses two pixels in from the left edge, halfway down the row.
                press(tree, bounds.x + 2, bounds.y + bounds.height / 2);
                return;
            }
        }
        // Fails the test when no check box row carries that label.
        throw new AssertionError("no row " + label);
    }

    private static void press(Component component, int x, int y) {
        // Sends only a single button-1 press, straight to the component, without going through the
        // system event queue.
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                               InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private Container previewBar() {
        // The preview bar is the view inside the proxy's viewport.
        return (Container) fPanel.getToolbarProxy().getViewport().getView();
    }

    /** Selects the preview's item of that name with the mouse. */
    private void select(String name) {
        // Presses every item with that name, not only the first.
        for (Component item : previewBar().getComponents()) {
            if (name.equals(item.getName())) {
                press(item, 2, 2);
            }
        }
    }

    private void click(String key) {
        for (AbstractButton button : Gui.find(fFrame.getContentPane(), AbstractButton.class)) {
            // Button names take the form "QuickAccess." plus the key, for example
            // "QuickAccess.action.Remove".
            if (("QuickAccess." + key).equals(button.getName())) {
                button.doClick();
            }
        }
    }

    /** The preview's items: names, with the text of those that show a label. */
    private List<String> preview() {
        List<String> items = new ArrayList<>();
        for (Component item : previewBar().getComponents()) {
            String text = item instanceof JLabel ? ((JLabel) item).getText() : "";
            // An item that is not a label, or a label with empty text, gives only its name. A
            // label with text gives name=text, for example "save=Save".
            items.add(item.getName() + (text.isEmpty() ? "" : "=" + text));
        }
        return items;
    }

    /** The quick access bar's components: tool names, "-" for a separator. */
    private List<String> quickAccessBar() {
        List<String> tools = new ArrayList<>();
        for (Component tool : fBar.getComponents()) {
            // The live bar's separators have no name, so they show as "-".
            tools.add(tool.getName() == null ? "-" : tool.getName());
        }
        return tools;
    }

    /** Ticks Bar, moves it first, adds a separator after it, hides Save's label, removes Line. */
    private void edit() {
        // Starting from a preview of "save=Save", "line", the newly ticked Bar is appended, moved
        // to the front, and followed by a separator. Save's label is then hidden, and Line is
        // selected and removed, giving "bar", "Separator", "save".
        tick("Bar");
        assertEquals(List.of("save=Save", "line", "bar"), preview());
        click("menuitem.ToBeginning");
        click("action.AddSeparator");
        select("save");
        click("ShowLabel");
        select("line");
        click("action.Remove");
        assertEquals(List.of("bar", "Separator", "save"), preview());
        assertTrue(fPanel.hasModifications());
    }

    @Test
    public void userEditsTheBarThenCancelsAppliesAndRestoresTheDefault() throws Exception {
        Gui.onEdt(() -> {
            open(path("home", "file", "save"), path("plots", "plot", "line"));
            // Save's label is turned on after open, and "before" copies the configuration at that
            // point, so the discard below must restore this state.
            fConfig.setLabelVisible(path("home", "file", "save"), true);
            QuickAccessConfiguration before = new QuickAccessConfiguration(fConfig);
            assertEquals(List.of("file:save", "plot:line"), quickAccessBar());

            edit();
            // Discarding restores the configuration, the preview and the check boxes in the tree.
            fPanel.discardModifications();
            assertEquals(before, fConfig);
            assertFalse(fPanel.hasModifications());
            assertEquals(List.of("save=Save", "line"), preview());
            assertEquals(List.of("Home", "  [ ] New", "  [ ] Open", "  [x] Save", "Plots", "  [x] Line", "  [ ] Bar"),
                         rows());

            edit();
            // Applying pushes the edits to the configuration and the live bar, where the separator
            // appears as "-".
            fPanel.applyModifications();
            assertEquals(List.of("plot:bar", "-", "file:save"), quickAccessBar());
            assertFalse(fConfig.getTool(path("home", "file", "save")).isLabelVisible());

            // Restore Default changes only the preview. The configuration equals the default only
            // after the next apply.
            click("action.RestoreDefault");
            assertEquals(List.of("save=Save", "open"), preview());
            fPanel.applyModifications();
            assertEquals(fDefault, fConfig);
            assertEquals(List.of("file:save", "file:open"), quickAccessBar());
            return null;
        });
    }

    @Test
    public void treeListsTheEligibleToolsOfEachTabUnderItsLabel() throws Exception {
        Gui.onEdt(() -> {
            // A tab with no title is listed as "Common Tools". The context label "Plotting" turns
            // the Edit tab's heading into "Plotting - Edit".
            addTab(tab("common", "", "plot", "pie"));
            addTab(tab("edit", " title='Edit' context='plotting'", "plot", "line", "flat", "shapes"));
            addTab(tab("empty", " title='Empty'", "plot", "sep"));
            fRegistry.setTabContextLabel("plotting", "Plotting");
            open();
            assertEquals(List.of("Common Tools", "  [ ] Pie", "Plotting - Edit", "  [ ] Line", "  [ ] Area", "  Shapes",
                                 "    [ ] Pie", "Home", "  [ ] New", "  [ ] Open", "  [ ] Save", "Plots", "  [ ] Line",
                                 "  [ ] Bar"),
                         rows());
            // With an empty bar, the preview shows a single No_Tools label instead of any tools.
            assertEquals(List.of("No_Tools=No tools in the Quick Access Toolbar"), preview());
            return null;
        });
    }

    @Test
    public void toolInsideAGroupIsTickedWhenTheBarHoldsIt() throws Exception {
        Gui.onEdt(() -> {
            addTab(tab("edit", " title='Edit'", "plot", "line", "shapes"));
            // The second path reaches Pie inside the Shapes group, so Pie's row is ticked even
            // though Shapes has no check box.
            open(path("home", "file", "save"), path("edit", "plot", "shapes").appendTool("pie", "plot", false));
            assertEquals(List.of("Edit", "  [ ] Line", "  Shapes", "    [x] Pie"), rows().subList(0, 4));
            // Clicking the ticked Pie clears it and removes it from the preview.
            tick("Pie");
            assertEquals(List.of("save"), preview());
            return null;
        });
    }

    @Test
    public void tickedToolGoesAtTheEndAndClearingRemovesIt() throws Exception {
        Gui.onEdt(() -> {
            open(path("home", "file", "save"));
            tick("New");
            assertEquals(List.of("save", "new"), preview());
            tick("Save");
            assertEquals(List.of("new"), preview());
            fPanel.applyModifications();
            assertEquals(List.of("file:new"), quickAccessBar());
            return null;
        });
    }

    @Test
    public void followsChangesMadeOutsideThePanel() throws Exception {
        Gui.onEdt(() -> {
            open(path("home", "file", "save"));
            // The configuration is changed directly, not through the panel, and the preview and
            // tree pick up the change.
            fConfig.insertTool(0, path("plots", "plot", "line"));
            assertEquals(List.of("save", "line"), preview());
            assertTrue(rows().contains("  [x] Line"));
            addTab(tab("more", " title='More'", "file", "new"));
            return null;
        });
        // The tree is read in a second onEdt call, after Gui.flush, and not in the block that
        // added the tab.
        Gui.flush();
        // Home and its three tools take rows 0 to 3 and Plots with two tools takes rows 4 to 6, so
        // the new tab and its tool are rows 7 and 8.
        Gui.onEdt(() -> assertEquals(List.of("More", "  [ ] New"), rows().subList(7, 9)));
    }

    @Test
    public void toolGainingAChildAfterTheTabsChangedShowsItInTheTree() throws Exception {
        Gui.onEdt(() -> {
            addTab(tab("edit", " title='Edit'", "plot", "recent"));
            open();
            // The tab set changes after open, before the tool set gains a child.
            addTab(tab("more", " title='More'", "file", "new"));
            return null;
        });
        Gui.flush();
        Gui.onEdt(() -> {
            // Two is added to the plot tool set as a child of the Recent drop-down, and it must
            // appear under Recent in the same block.
            fRegistry.getToolSetContents("plot").addTool(new TSToolSetContents.ToolParameters("two").setLabel("Two"),
                                                         new TSToolSetContents.Dependency("recent"));
            assertEquals(List.of("Edit", "  [ ] Recent", "    [ ] One", "    [ ] Two"), rows().subList(0, 4));
            return null;
        });
    }
}
