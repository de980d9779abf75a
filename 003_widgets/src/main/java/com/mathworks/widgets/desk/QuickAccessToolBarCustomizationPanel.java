/*
 * Builds a customization view for the quick access toolbar: a checkbox tree that lists the
 * quick-access-eligible tools of every toolstrip tab, and a scrollable proxy bar that shows the
 * toolbar's contents as editable components. Checking tree nodes, dragging, moving, adding
 * separators and toggling labels change only a working copy of the configuration held by the inner
 * bar. applyModifications copies that copy into the committed configuration, while
 * discardModifications and restoreDefault rebuild the bar from the committed or the default one.
 * The tree and the bar are linked through fToolPathMap, which maps tree nodes to tool paths, and
 * listeners on the registry and the committed configuration keep both views current. init must run
 * before the other instance methods, because it creates the fields they read.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.FixedIcon;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJScrollStrip;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.border.FocusBorderFactory;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * QuickAccessToolBarCustomizationPanel
 * This class implements the QuickAccessToolBar customization UI
 */

public class QuickAccessToolBarCustomizationPanel extends MJPanel
{
    public static final String QATB_CB_TREE_NAME = "QATB_CB_TREE";
    static final String QAB_LAYOUT_CONTROLLER_NAME = "QuickAccess";
    /**
     * Localized title that the renderer draws in bold for the root row, whose own user object is
     * null.
     */
    private static final String QATB_ROOT_NODE_TITLE = Desktop.sRes.getString("title.QuickAccessToolbar");
    /**
     * Label used for tabs whose configured label is empty; init and the registry listener expand
     * the header with this label.
     */
    private static final String COMMON_TOOLS = Desktop.sRes.getString("label.CommonToolsTab");
    /**
     * Text of the placeholder label that the bar shows when it holds no tools or separators.
     */
    private static final String NO_TOOLS_LABEL = Desktop.sRes.getString("label.NoToolsInQuickAccessToolBar");
    /**
     * Component name of that placeholder; the add paths compare the sole component's name against
     * it to find the placeholder and remove it before the first tool goes in.
     */
    private static final String NO_TOOLS_LABEL_NAME = "No_Tools";

    /**
     * Sixteen pixels scaled for the screen resolution; it sets the square size of tree icons and
     * of the fallback icons returned by getIcon.
     */
    private static final int DEFAULT_ICON_WIDTH = ResolutionUtils.scaleSize(16);
    private static final int DEFAULT_ICON_HEIGHT = DEFAULT_ICON_WIDTH;

    /**
     * Holds the root, the tab headers and the parent nodes that addTool creates, with parents
     * after their children. It can also hold checkbox leaves and null entries, so readers filter
     * by type.
     */
    private List<DefaultMutableTreeNode> fNodes; //All the tree nodes, the root node first
    /**
     * Keys are checkbox nodes and the header nodes built by addTool; the root and tab headers have
     * no entry. Lookups by path scan every entry.
     */
    private Map<DefaultMutableTreeNode, TSToolPath> fToolPathMap; //CheckBoxTreeNode->TSToolPath
    private CheckBoxTree fCBTree; //Tree to display QATB contents rooted by the first node of fNodes
    private MJScrollStrip fDummyQATB; //Bottom half of the panel to allow interactions with QATB tools
    /**
     * Inner bar that owns the working copy; it is the tree's checkbox listener and is passed twice
     * to the layout controller.
     */
    private QuickAccessComponentBar fComponentBar;
    private QuickAccessConfiguration fQuickAccessConfig; //Ground state of QATB
    private QuickAccessConfiguration fDefaultQuickAccessConfig; //Default quick access config for DT
    private TSRegistry fToolstripRegistry; //Used to look up tab configurations and tool sets
    private DTToolbarLayoutController fLayoutController;
    /**
     * Static, so it records that init has finished on some instance, not necessarily on this one.
     */
    private static boolean sIsInitialized;
    private QuickAccessToolBar fQuickAccessToolbar;
    /**
     * True only while applyModifications copies the working copy into the committed configuration;
     * the panel's listener then skips the rebuild that an OTHER change would trigger.
     */
    private boolean fIsSavingUpdates; //flag true when changes from QuickAccessComponentBar is being saved to QuickAccessconfig


    /**
     * Wires the whole panel. It registers new listeners on the registry and the configuration on
     * every call, so it is meant to be called once per instance.
     */
    public void init(QuickAccessConfiguration quickAccessConfig,
                     QuickAccessConfiguration defaultQuickAccessConfig,
                     TSRegistry toolstripRegistry,
                     QuickAccessToolBar quickAccessToolBar)
    {
        fQuickAccessConfig = quickAccessConfig;
        fDefaultQuickAccessConfig = defaultQuickAccessConfig;
        fToolstripRegistry = toolstripRegistry;
        fQuickAccessToolbar = quickAccessToolBar;
        fNodes = new ArrayList<DefaultMutableTreeNode>();
        fToolPathMap = new HashMap<DefaultMutableTreeNode, TSToolPath>();
        // Built after the configuration and registry fields are set, since its constructor copies
        // the committed configuration and resolves tools through the registry.
        fComponentBar = new QuickAccessComponentBar();

        //fDummyQATB is a proxy of the quick access toolbar used in the customization view
        fDummyQATB = new MJScrollStrip(SwingConstants.HORIZONTAL, fComponentBar, true)
        {
            // Reports zero preferred width so the strip's width comes from its container rather
            // than from the total width of the tools; tools that don't fit are reached by
            // scrolling.
            @Override
            public Dimension getPreferredSize()
            {
                Dimension prefSize = super.getPreferredSize();
                prefSize.width = 0;
                return prefSize;
            }
        };
        fDummyQATB.setScrollOnMouseOver(true);
        // The bar's focus listener repaints this strip, so the border follows the bar's focus
        // state.
        fDummyQATB.setBorder(FocusBorderFactory.create());

        // The restore-default action and the label toggle checkbox that the bar updates belong to
        // this controller.
        fLayoutController = new DTToolbarLayoutController(fComponentBar, fComponentBar, true, QAB_LAYOUT_CONTROLLER_NAME);

        // On a registry update the node list and path map are rebuilt from scratch, a fresh model
        // replaces the tree's old one, and the bar's components are recreated from the committed
        // configuration.
        fToolstripRegistry.addCoalescingListener(new TSRegistry.Listener()
        {
            public void registryUpdated(TSRegistry.UpdateEvent updateEvent)
            {
                configureTree();
                // A new model is needed because configureTree built new node objects, and the old
                // model still points at the previous root.
                fCBTree.setModel(new DefaultTreeModel(fNodes.get(0)));
                // Expansion is applied again after the model swap because the new nodes start
                // collapsed.
                expandNode(COMMON_TOOLS);
                //Reconstruct the QATB tools according tools and fQuickAccessConfig
                fComponentBar.createTools(fQuickAccessConfig);
            }
        });

        // Keeps tree checkmarks in step with the committed configuration; the bar registers its
        // own listener for the same events in its constructor.
        fQuickAccessConfig.addListener(new QuickAccessConfiguration.ChangeListener()
        {
            public void configurationChanged(QuickAccessConfiguration.ChangeEvent event)
            {
                QuickAccessConfiguration.ChangeType changeType = event.getType();
                // OTHER events name no single tool. They rebuild the bar unless applyModifications
                // is the source, in which case the bar already shows the saved state.
                if (changeType.equals(QuickAccessConfiguration.ChangeType.OTHER))
                {
                    if (!fIsSavingUpdates)
                    {
                        fComponentBar.refresh();
                    }
                    return;
                }
                // For ADD and REMOVE the event names one tool, and its path is matched against the
                // tree.
                TSToolPath toolPath = event.getTool().getPath();
                if (changeType.equals(QuickAccessConfiguration.ChangeType.ADD))
                {
                    updateNode(SelectionState.SELECTED, toolPath);
                }
                else if (changeType.equals(QuickAccessConfiguration.ChangeType.REMOVE))
                {
                    updateNode(SelectionState.NOT_SELECTED, toolPath);
                }
            }

            // Updates only the first checkbox node whose path equals the given one; a header node
            // with an equal path is passed over and the search goes on.
            private void updateNode(SelectionState selectionState, TSToolPath toolPath)
            {
                for (Map.Entry<DefaultMutableTreeNode, TSToolPath> entry : fToolPathMap.entrySet())
                {
                    DefaultMutableTreeNode nodeKey = entry.getKey();
                    TSToolPath toolPathValue = entry.getValue();
                    if (toolPathValue.equals(toolPath))
                    {
                        if (nodeKey instanceof DefaultCheckBoxNode)
                        {
                            ((Selectable) nodeKey).setSelectionState(selectionState);
                            fCBTree.repaint();
                            break;
                        }
                    }
                }
            }
        });

        // Fills fNodes before the tree exists, since the model below is rooted at fNodes.get(0).
        configureTree();

        setLayout(new BorderLayout());
        final DefaultTreeModel model = new DefaultTreeModel(fNodes.get(0));
        fCBTree = new CheckBoxTree(model, false);
        fCBTree.setCellRenderer(new QATBTreeCellRenderer());
        fCBTree.setReadOnly(false);
        fCBTree.setName(QATB_CB_TREE_NAME);
        JScrollPane treeScrollPane = new MJScrollPane(fCBTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(treeScrollPane);

        // Check and uncheck actions on tree nodes reach the bar's itemsChanged.
        fCBTree.addCheckBoxListener(fComponentBar);

        // Has to follow the tree's creation because expandNode calls fCBTree.expandPath.
        expandNode(COMMON_TOOLS);

        //Add tooltip to the tree
        ToolTipManager.sharedInstance().registerComponent(fCBTree);
        // The tree is registered with the shared tooltip manager above, and the renderer sets the
        // tree's tooltip for the hovered checkbox row.
        fCBTree.addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent mouseEvent)
            {
                Point point = mouseEvent.getPoint();
                TreePath selPath = fCBTree.getPathForLocation(point.x, point.y);
                int row = fCBTree.getRowForPath(selPath);
                // Row 0 is the root, which shows no tooltip; the non-positive test also clears the
                // tip when no row is found under the pointer.
                if (row <= 0)
                {
                    fCBTree.setToolTipText("");
                }
            }

            public void mouseDragged(MouseEvent mouseEvent)
            {

            }
        });

        // Set last, after every field and listener is in place.
        sIsInitialized = true;
    }

    /**
     * Returns true once init has completed on any instance, because the flag is static.
     */
    public boolean isInitialized()
    {
        return sIsInitialized;
    }

    /**
     * The strip that wraps the bar; it is null until init runs.
     */
    public MJScrollStrip getToolbarProxy()
    {
        return fDummyQATB;
    }

    public DTToolbarLayoutController getLayoutController()
    {
        return fLayoutController;
    }

    /**
     * Expands every header node whose String label equals nodeName. The root has a null user
     * object and checkbox nodes hold labels, so neither matches; the instanceof test also skips
     * the null entries fNodes can hold.
     */
    public void expandNode(String nodeName)
    {
        for (DefaultMutableTreeNode node : fNodes)
        {
            if (node instanceof QATBHeaderNode)
            {
                if (node.getUserObject() instanceof String)
                {
                    if (((String) node.getUserObject()).equals(nodeName))
                    {
                        TreePath treePath = new TreePath(node.getPath());
                        fCBTree.expandPath(treePath);
                    }
                }
            }
        }
    }

    //Essential information to configure the tree is obtained via fToolstripRegistry
    private void configureTree()
    {
        // Both are cleared first because this runs again on every registry update; without it, old
        // nodes would stay mapped to paths.
        fNodes.clear();
        fToolPathMap.clear();
        // The root carries a null user object; the renderer draws it with the fixed title instead.
        QATBHeaderNode rootNode = new QATBHeaderNode(null);
        fNodes.add(rootNode);

        // Each tab becomes a header node. An empty label falls back to the common-tools label, and
        // a tab that belongs to a context gets that context's label as a prefix.
        for (TSTabConfiguration tabConfiguration : fToolstripRegistry.getTabConfigurations())
        {
            String tabLabel = tabConfiguration.getLabel();
            if (tabLabel.length() == 0)
            {
                tabLabel = COMMON_TOOLS;
            }
            String contextName = tabConfiguration.getContextName();
            if (contextName != null)
            {
                //Prefix the tab label with its context label
                String contextLabel = fToolstripRegistry.getTabContextLabel(contextName);
                // Example: context label Plot and tab label Format give Plot - Format; when the
                // context label equals the tab label, the tab label is used alone.
                if ((contextLabel != null) && !contextLabel.equals(tabLabel))
                {
                    tabLabel = contextLabel + " - " + tabLabel;
                }
            }
            QATBHeaderNode tabNode = new QATBHeaderNode(tabLabel);

            for (TSTabConfiguration.Section section : tabConfiguration.getSections())
            {
                for (TSTabConfiguration.Tool tabTool : section.getTools())
                {
                    // The path starts with the name of the tab this tab contributes to when there
                    // is one, otherwise with the tab's own name, followed by the section name.
                    String tabName = tabConfiguration.getContributeToName() != null ? tabConfiguration.getContributeToName() : tabConfiguration.getName();
                    // Tools whose tool set is not in the registry are skipped.
                    TSToolSetContents toolsetContents = fToolstripRegistry.getToolSetContents(tabTool.getToolSetName());
                    if (toolsetContents != null)
                    {
                        addTool(toolsetContents.getTool(tabTool.getName()), tabNode, new TSToolPath(tabName, section.getName()));
                    }
                }
            }

            // Tabs that end up with no nodes are left out of both the tree and fNodes.
            if (!tabNode.isLeaf())
            {
                rootNode.add(tabNode);
                fNodes.add(tabNode);
            }
        }
    }

    //Recursive navigation to fill out the tree
    private void addTool(TSToolSetContents.Tool tsTool, DefaultMutableTreeNode node, TSToolPath toolPath)
    {
        // Adds tsTool under node and recurses into its children; toolPath is the parent's path.
        // Eligible leaves become checkbox leaves, eligible tools with children become checkbox
        // parents, ineligible tools with eligible descendants become headers, and groups with a
        // separator header or none are flattened into node. An AssertionError is logged and ends
        // only this branch, and nodes already added stay in place.
        try
        {
            if (tsTool == null) //Invalid, just return
            {
                return;
            }

            // A tool that is neither eligible nor a container can add nothing to the tree.
            if (!tsTool.isQuickAccessEligible() && !tsTool.hasChildren())
            {
                return;
            }
            // This tool's own path. It decides the check state and is the parent path for the
            // children of any node made for this tool.
            TSToolPath currentToolPath = toolPath.appendTool(tsTool.getName(), tsTool.getToolSetName(), tsTool.isCommon());

            // SELECTED when the committed configuration holds this exact path.
            SelectionState selectionState = getSelectionState(currentToolPath);
            Icon icon = tsTool.getIcon();
            // Tools without their own icon get a fallback by type; getIcon returns null for a type
            // it has no case for.
            if (icon == null) //Use default
            {
                icon = getIcon(tsTool.getType());
            }

            //Handle resolution scaling
            if (icon instanceof ResizableIcon)
            {
                // Resizable icons are fixed to the default size so they draw at that size in tree
                // rows.
                icon = new FixedIcon((ResizableIcon) icon, DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT);
            }
            DefaultCheckBoxNode currentNode = null;
            if (tsTool.isQuickAccessEligible() && !tsTool.hasChildren())
            {
                // Leaf checkbox: the label drops newlines and bracket mnemonics and carries the
                // description as its tooltip; the second argument is false here and true for the
                // parent checkbox below.
                currentNode = new DefaultCheckBoxNode(new MnemonicsFreeLabel(tsTool.getLabel(), icon, tsTool.getDescription()), false, selectionState);
                fToolPathMap.put(currentNode, currentToolPath);
                node.add(currentNode);
            }
            else if (tsTool.hasChildren())
            {
                DefaultMutableTreeNode currentParent = null;
                TSToolSetContents.ToolType toolType = tsTool.getType();
                TSToolSetContents.HeaderType headerType = tsTool.getHeaderType();

                //Handle general group
                if (toolType.equals(TSToolSetContents.ToolType.GROUP) &&
                        (headerType.equals(TSToolSetContents.HeaderType.SEPARATOR)
                                || headerType.equals(TSToolSetContents.HeaderType.NONE)))
                {
                    // The group itself adds no node, and its children receive the parent's path
                    // rather than the group's. A tool inside such a group in section S of tab T
                    // therefore gets the same T, S prefix as a tool placed directly in S.
                    for (TSToolSetContents.Tool child : tsTool.getChildren())
                    {
                        addTool(child, node, toolPath);
                    }
                    // Returning here also keeps the group out of fNodes.
                    return; //skip the group node itself
                }

                // A header is created only when some descendant at any depth is eligible, so a
                // header cannot appear without such a descendant.
                if (!tsTool.isQuickAccessEligible()) //header or group with nested child is eligible
                {
                    if (areAnyChildrenQuickAccessEligible(tsTool))
                    {
                        currentParent = new QATBHeaderNode(tsTool.getLabel());
                    }
                }
                else //directly add check box
                {
                    currentParent = new DefaultCheckBoxNode(new MnemonicsFreeLabel(tsTool.getLabel(), icon, tsTool.getDescription()), true, selectionState);
                }

                if (currentParent != null)
                {
                    // The stored path equals currentToolPath. Header nodes are mapped as well, so
                    // lookups by path check for checkbox nodes before changing a state.
                    fToolPathMap.put(currentParent, toolPath.appendTool(tsTool.getName(), tsTool.getToolSetName(), tsTool.isCommon()));
                    node.add(currentParent);
                    for (TSToolSetContents.Tool child : tsTool.getChildren())
                    {
                        // Children without a name or tool set name are not recursed into.
                        if ((child.getName() != null) && (child.getToolSetName() != null)) //skip invalid nodes
                        {
                            // Children take this tool's path as their parent path, so each level
                            // of nesting under a checkbox parent or header lengthens the path.
                            addTool(child, (DefaultMutableTreeNode) currentParent, currentToolPath);
                        }
                    }
                    // The parent is recorded after its children, since the recursion above adds
                    // descendants to fNodes first.
                    fNodes.add(currentParent);
                }
            }
            // currentNode is set only for checkbox leaves, so in the other branches this adds
            // null.
            fNodes.add(currentNode);
        }
        //Internal check of parameters fail at this point
        catch (AssertionError e)
        {
            // Logged rather than rethrown, so the rest of the tree is still built.
            Log.logThrowable(e);
        }
    }

    /**
     * Depth-first check that returns true when any descendant at any depth is quick-access
     * eligible; it stops at the first eligible direct child.
     */
    private boolean areAnyChildrenQuickAccessEligible(TSToolSetContents.Tool tsTool)
    {
        boolean quickAccessEligible = false;
        for (TSToolSetContents.Tool child : tsTool.getChildren())
        {
            if (child.isQuickAccessEligible())
            {
                quickAccessEligible = true;
                break;
            }
            else if (!quickAccessEligible && child.hasChildren())
            {
                quickAccessEligible = areAnyChildrenQuickAccessEligible(child);
            }
        }
        return quickAccessEligible;
    }

    /**
     * Fallback icon by tool type. Buttons, toggle and radio buttons, galleries, groups and custom
     * tools share the radio button icon; drop-downs, split buttons and combo boxes share the combo
     * box icon; text fields and labels share the text field icon. A type with no case returns
     * null.
     */
    private static Icon getIcon(TSToolSetContents.ToolType toolType)
    {
        ImageIcon icon = null;

        switch (toolType)
        {
            case BUTTON:
                icon = ComponentIcon.RADIO_BUTTON.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case TOGGLE_BUTTON:
                icon = ComponentIcon.RADIO_BUTTON.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case RADIO_BUTTON:
                icon = ComponentIcon.RADIO_BUTTON.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case CHECK_BOX:
                icon = ComponentIcon.CHECK_BOX.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case DROP_DOWN:
                icon = ComponentIcon.COMBO_BOX.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case SPLIT_BUTTON:
                icon = ComponentIcon.COMBO_BOX.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case COMBO_BOX:
                icon = ComponentIcon.COMBO_BOX.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case TEXT_FIELD:
                icon = ComponentIcon.TEXT_FIELD.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case LABEL:
                icon = ComponentIcon.TEXT_FIELD.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case GALLERY:
                icon = ComponentIcon.RADIO_BUTTON.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case GROUP:
                icon = ComponentIcon.RADIO_BUTTON.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case SEPARATOR:
                icon = ComponentIcon.SEPARATOR.getIcon(DEFAULT_ICON_HEIGHT);
                break;
            case CUSTOM:
                icon = ComponentIcon.RADIO_BUTTON.getIcon(DEFAULT_ICON_HEIGHT);
                break;
        }

        return icon;
    }

    /**
     * A tree node starts checked only if its path is already in the committed configuration.
     */
    private SelectionState getSelectionState(TSToolPath toolPath)
    {
        SelectionState selectionState = SelectionState.NOT_SELECTED;
        if (fQuickAccessConfig.containsTool(toolPath)) //Tool is in fQuickAccessConfig
        {
            selectionState = SelectionState.SELECTED;
        }
        return selectionState;
    }

    /**
     * Returns every mapped node, checkbox or header, whose path equals toolPath. The result is
     * empty when nothing matches, including for the null path of a separator, since equals with
     * null gives false.
     */
    private DefaultMutableTreeNode[] getCheckBox(TSToolPath toolPath)
    {
        List<DefaultMutableTreeNode> checkBoxes = new ArrayList<DefaultMutableTreeNode>();
        for (Map.Entry<DefaultMutableTreeNode, TSToolPath> entry : fToolPathMap.entrySet())
        {
            TSToolPath toolPathValue = entry.getValue();
            if (toolPathValue.equals(toolPath))
            {
                checkBoxes.add(entry.getKey());
            }
        }
        return checkBoxes.toArray(new DefaultMutableTreeNode[checkBoxes.size()]);
    }

    /**
     * Node type for the root, tabs and headings. It always allows children, and its class tells
     * expandNode and the renderer that the node is a heading and not a checkbox.
     */
    public static class QATBHeaderNode extends DefaultMutableTreeNode
    {
        /**
         * Private, so only this class creates header nodes.
         */
        private QATBHeaderNode(Object userObject)
        {
            super(userObject, true);

        }
    }

    /**
     * Renderer for three kinds of rows: the root, checkbox nodes and header nodes.
     */
    private static class QATBTreeCellRenderer extends DefaultTreeCellRenderer
    {
        //Override to display the stored MnemonicsFreeLabel from DefaultCheckBoxNode
        @Override
        public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The superclass call sets colors and selection; the text, icon and tooltip it sets
            // are replaced below for each kind of node.
            super.getTreeCellRendererComponent(jTree, value, selected, expanded, leaf, row, hasFocus);

            // The root gets a separate bold label. A new label is returned, so the bold font is
            // not applied to this shared renderer, which draws the other rows.
            if ((value instanceof QATBHeaderNode) && ((DefaultMutableTreeNode) value).isRoot())
            {
                JLabel jLabel = new JLabel(QATB_ROOT_NODE_TITLE);
                Font f = jLabel.getFont();
                jLabel.setFont(f.deriveFont(Font.BOLD));
                jTree.setToolTipText("");
                return jLabel;
            }

            // Checkbox nodes hold a MnemonicsFreeLabel, whose text, icon and tooltip are copied.
            // The tree's tooltip text is also set, so hovering the row shows the tool's
            // description.
            if (value instanceof DefaultCheckBoxNode) //Trust it will not be root
            {
                MJLabel label = (MJLabel) ((DefaultMutableTreeNode) value).getUserObject();
                setText(label.getText());
                setIcon(label.getIcon());
                setToolTipText(label.getToolTipText());
                jTree.setToolTipText(label.getToolTipText());
            }
            else
            {
                // Header rows show their label without mnemonic markers and have no icon or
                // tooltip.
                setText(MJUtilities.exciseMnemonic(getText()));
                setToolTipText("");
                setIcon(null);
            }

            return this;
        }
    }

    /**
     * Label kept as a checkbox node's user object; the constructor turns newlines into spaces,
     * removes bracket mnemonics and centers the text, and the tool's description becomes its
     * tooltip.
     */
    public static class MnemonicsFreeLabel extends MJLabel
    {
        public MnemonicsFreeLabel(String label, Icon icon, String toolTip)
        {
            super(MJUtilities.exciseBracketMnemonic(label.replace("\n", " ")), icon, SwingConstants.CENTER);
            super.setToolTipText(toolTip);
        }
    }

    /**
     * Editable mirror of the toolbar. createTools adds one component per configuration entry, in
     * order, so layout positions line up with positions in the working copy, and the index-based
     * calls to moveTool, insertTool, insertSeparator and removeTool rely on that. Edits change
     * only fUpdatedQuickAccessConfig until the outer panel applies or discards them.
     */
    private class QuickAccessComponentBar extends DTComponentBar implements CheckBoxTreeListener, DTComponentBar.ItemAccess
    {
        /**
         * Client property key under which each component keeps its mnemonic-free label, so the
         * text can be shown again after being hidden.
         */
        private static final String LABEL_PROPERTY_KEY = "LABEL_PROPERTY_KEY";
        /**
         * One entry per tool, placeholder or separator component, with separators having a null
         * path. Entries are in insertion order, not display order.
         */
        private List<Tool> fTools;
        /**
         * Working copy that every edit in the bar changes; it is compared with the committed and
         * default configurations.
         */
        private QuickAccessConfiguration fUpdatedQuickAccessConfig;
        private JComponent fSelectedItem;
        /**
         * Height reported by getPreferredSize. It is null until the constructor sets it, and calls
         * made before then return the inherited size.
         */
        private Integer fPreferredHeight;
        /**
         * Shown alone when the bar has no tools or separators.
         */
        private JLabel fNoTools;

        private QuickAccessComponentBar()
        {
            super(SwingUtilities.HORIZONTAL);
            // The bar takes focus on a mouse press and repaints the enclosing strip on focus
            // changes, so the strip's focus border updates.
            setFocusable(true);
            addFocusListener(new FocusListener()
            {
                @Override
                public void focusGained(FocusEvent focusEvent)
                {
                    fDummyQATB.repaint();

                }

                @Override
                public void focusLost(FocusEvent focusEvent)
                {
                    fDummyQATB.repaint();
                }
            });

            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent mouseEvent)
                {
                    requestFocusInWindow();
                }
            });

            // The working copy must exist before createTools, which reads label visibility from it
            // when it builds components.
            fUpdatedQuickAccessConfig = new QuickAccessConfiguration(fQuickAccessConfig);
            fTools = new ArrayList<Tool>();
            // Starting height is the bar's own preferred height, read through super so the
            // override below is bypassed; createTools raises it to the tallest tool.
            fPreferredHeight = (int) (super.getPreferredSize()).getHeight();
            fNoTools = new JLabel(NO_TOOLS_LABEL);
            fNoTools.setName(NO_TOOLS_LABEL_NAME);

            createTools(fQuickAccessConfig);

            // After a drag, the same from and to indices move the entry in the working copy, then
            // the restore and selection-dependent actions are updated.
            addLayoutListener(new LayoutListener()
            {
                public void componentMoved(DTComponentBar componentBar, Component component, int from, int to)
                {
                    fComponentBar.handleComponentDragged(from, to);
                    updateRestoreDefaultAction();
                    fLayoutController.updateSelectionDependentActions();
                }
            });

            addContainerListener(new ContainerListener()
            {
                @Override
                public void componentAdded(ContainerEvent containerEvent)
                {
                    // Deferred, so a working-copy insert that the caller makes right after adding
                    // the component, as the add paths in this class do, is already in place when
                    // the copy is compared.
                    EventQueue.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateRestoreDefaultAction();                        }
                    });
                }

                @Override
                public void componentRemoved(ContainerEvent containerEvent)
                {
                    // Removal is handled at once, since removeItem updates the working copy before
                    // removing the component.
                    updateRestoreDefaultAction();
                }
            });

            //Listen to changes in fQuickAccessConfig and update fComponentBar accordingly
            fQuickAccessConfig.addListener(new QuickAccessConfiguration.ChangeListener()
            {
                // Mirrors committed ADD, REMOVE and LABEL_VISIBILITY events in the bar and the
                // working copy; OTHER events are left to the outer panel's listener, which
                // rebuilds the bar.
                public void configurationChanged(QuickAccessConfiguration.ChangeEvent event)
                {
                    QuickAccessConfiguration.ChangeType changeType = event.getType();
                    if (changeType.equals(QuickAccessConfiguration.ChangeType.OTHER))
                    {
                        return;
                    }
                    TSToolPath toolPath = event.getTool().getPath();
                    if (changeType.equals(QuickAccessConfiguration.ChangeType.ADD))
                    {
                        // When the no-tools label is the only component, it is removed before the
                        // first tool goes in.
                        if (getComponentCount() == 1)
                        {
                            if (getComponentAtLayoutIndex(0).getName() != null && getComponentAtLayoutIndex(0).getName().equals(NO_TOOLS_LABEL_NAME))
                            {
                                remove(fNoTools);
                            }
                        }

                        Tool currentTool = new Tool();
                        currentTool.iToolPath = toolPath;
                        // Resolved through the registry; a tool that is not there is added neither
                        // to the bar, nor to fTools, nor to the working copy.
                        currentTool.iTool = getTSTool(currentTool.iToolPath);
                        //Skip tools that are not known to the registry
                        if (currentTool.iTool != null)
                        {
                            currentTool.iToolLabel = createComponentBarComponent(currentTool.iTool, currentTool.iToolPath);
                            fTools.add(currentTool);
                            // Computed after fTools.add, so with 3 tools already present the new
                            // one goes to index 3; with a left growth end it goes to index 0.
                            int neighborIndexToAdd = getIndexToAdd();
                            addToLayout(currentTool.iToolLabel, neighborIndexToAdd);

                            fUpdatedQuickAccessConfig.insertTool(neighborIndexToAdd, toolPath);
                            setSelectedItem((JComponent) currentTool.iToolLabel);
                        }
                    }
                    else if (changeType.equals(QuickAccessConfiguration.ChangeType.REMOVE))
                    {
                        Tool tool = getTool(toolPath);
                        if (tool != null)
                        {
                            // Selected first because removeItem works on fSelectedItem, not on the
                            // tool passed to it.
                            setSelectedItem((JComponent) tool.iToolLabel);
                            removeItem(tool);
                        }
                    }
                    else if (changeType.equals(QuickAccessConfiguration.ChangeType.LABEL_VISIBILITY))
                    {
                        Tool tool = getTool(toolPath);
                        if (tool != null)
                        {
                            // Text is restored from the client property, so it stays free of
                            // mnemonic markers.
                            MJLabel changedComponent = (MJLabel) tool.iToolLabel;
                            if (event.getTool().isLabelVisible())
                            {
                                //Use stored name
                                changedComponent.setText((String) changedComponent.getClientProperty(LABEL_PROPERTY_KEY));
                            }
                            else
                            {
                                changedComponent.setText("");
                            }
                            // The working copy records the same visibility, so it stays equal to
                            // the committed configuration for this change.
                            fUpdatedQuickAccessConfig.setLabelVisible(event.getTool().getPath(), event.getTool().isLabelVisible());
                            if (fSelectedItem != null)
                            {
                                // The label toggle checkbox follows only when the changed tool is
                                // the selected one.
                                if (tool == getTool(fSelectedItem))
                                {
                                    fLayoutController.setToggleLabelCheckBoxSelected(event.getTool().isLabelVisible());
                                }
                            }
                        }

                    }
                    // Each handled change can alter the working copy, so the restore-default
                    // action is checked again.
                    updateRestoreDefaultAction();
                    revalidate();
                    repaint();
                }
            });

            setName("ToolBarProxy_QuickAccess");

        }

        /**
         * Rebuilds fTools and the components from the given configuration, in its order.
         */
        private void createTools(QuickAccessConfiguration currentQuickAccessConfig)
        {
            // Both are cleared because this also runs after registry updates. The working copy is
            // not changed here, but components read label visibility from it.
            fTools.clear();
            removeAll();

            //Recreate tool area
            //1. invalid tools
            //2. tools as labels
            //3. separators in correct handling order
            for (int i = 0; i < currentQuickAccessConfig.getTools().size(); i++)
            {
                QuickAccessConfiguration.Tool savedTool = currentQuickAccessConfig.getTools().get(i);
                if (savedTool.isSeparator())
                {
                    // Passing index i keeps each separator in its saved position, and false leaves
                    // the working copy alone since it already holds these separators.
                    addSeparator(false, i);
                }
                else
                {
                    Tool currentTool = new Tool();
                    currentTool.iToolPath = savedTool.getPath();
                    currentTool.iTool = getTSTool(currentTool.iToolPath);
                    // A hidden placeholder keeps the component sequence aligned with the
                    // configuration entries when a saved tool is no longer in the registry.
                    if (currentTool.iTool == null)
                    {
                        //Tool unknown to the registry: generate a hidden place holder
                        currentTool.iToolLabel = createComponentBarPlaceHolder(currentTool.iToolPath);
                    }
                    else
                    {
                        currentTool.iToolLabel = createComponentBarComponent(currentTool.iTool, currentTool.iToolPath);
                    }

                    fTools.add(currentTool);
                    add(currentTool.iToolLabel);
                    // Only tools and placeholders are measured; separators do not raise the
                    // height.
                    int preferredHeight = (int) (currentTool.iToolLabel.getPreferredSize()).getHeight();
                    fPreferredHeight = Math.max(fPreferredHeight, preferredHeight);
                }
            }

            // fTools includes separators, so a configuration holding only separators does not show
            // the no-tools label.
            if (fTools.isEmpty())
            {
                add(fNoTools);
                // The height is replaced rather than maxed, so an empty bar is as tall as the
                // no-tools label.
                fPreferredHeight = (int) (fNoTools.getPreferredSize()).getHeight();
            }
        }

        /**
         * Builds the bar component for one tool: its own icon or the type fallback, the tool name
         * as component name, and the stored label.
         */
        private JComponent createComponentBarComponent(TSToolSetContents.Tool tool, TSToolPath toolPath)
        {
            Icon toolIcon = tool.getIcon();
            if (toolIcon == null)
            {
                toolIcon = getIcon(tool.getType());
            }
            //Default we don't set text
            ItemProxy component = new ItemProxy(toolIcon, this);

            component.setName(tool.getName());

            //Store tool label without mnemonic
            component.putClientProperty(LABEL_PROPERTY_KEY, MJUtilities.exciseBracketMnemonic(tool.getLabel()));
            // Text is shown only when the working copy already holds this path with a visible
            // label, so a tool not yet in the working copy starts as an icon only.
            QuickAccessConfiguration.Tool qatbTool = fUpdatedQuickAccessConfig.getTool(toolPath);
            if (qatbTool != null && qatbTool.isLabelVisible())
            {
                //Drawn label is without mnemonic
                component.setText(MJUtilities.exciseBracketMnemonic(tool.getLabel()));
            }

            //Add some padding around the edge
            component.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            return component;
        }

        /**
         * Placeholder with no icon, named after the path's tool name and kept hidden; the left and
         * right moves skip hidden components when looking for a neighbor.
         */
        private JComponent createComponentBarPlaceHolder(TSToolPath toolPath)
        {
            ItemProxy component = new ItemProxy(null, this);
            component.setName(toolPath.getToolName());
            //This label does not get visibility true
            component.setVisible(false);
            return component;
        }

        /**
         * Width comes from the layout, height from fPreferredHeight once it is set.
         */
        @Override
        public Dimension getPreferredSize()
        {
            Dimension preferredSize = super.getPreferredSize();
            return (fPreferredHeight == null) ? preferredSize : new Dimension((int) preferredSize.getWidth(), fPreferredHeight);
        }

        /**
         * Links a bar component to its registry tool and path; separators carry only a component,
         * so a null path marks them.
         */
        private class Tool
        {
            private TSToolSetContents.Tool iTool;
            private Component iToolLabel;
            private TSToolPath iToolPath;

            public boolean isSeparator()
            {
                return iToolPath == null;
            }
        }

        //Called when selection state is changed
        public void itemsChanged(Set selectedObjects)
        {
            // Only the first node in the set is handled, and changes to header nodes are ignored.
            Object[] nodeArray = selectedObjects.toArray();
            DefaultMutableTreeNode changedNode = (DefaultMutableTreeNode) nodeArray[0];

            if (changedNode instanceof DefaultCheckBoxNode)
            {
                if (getComponentCount() == 1)
                {
                    if (getComponentAtLayoutIndex(0).getName() != null && getComponentAtLayoutIndex(0).getName().equals(NO_TOOLS_LABEL_NAME))
                    {
                        remove(fNoTools);
                    }
                }

                //Check whether the tool is already on the bar
                boolean existing = getTool(fToolPathMap.get(changedNode)) != null;

                // existing is true when fTools already has a tool with the node's path; in that
                // case the node's new check state decides between adding again and removing.
                SelectionState selectionState = ((DefaultCheckBoxNode) changedNode).getSelectionState();
                // Taken before the new Tool is added to fTools; see the adjustment below.
                int neighborIndexToAdd = getIndexToAdd();

                if (!existing)
                {
                    // selectionState is not read on this branch: the tool is created, placed at
                    // the adjusted index, inserted into the working copy and selected.
                    Tool currentTool = new Tool();
                    currentTool.iToolPath = fToolPathMap.get(changedNode);
                    currentTool.iTool = getTSTool(currentTool.iToolPath);
                    currentTool.iToolLabel = createComponentBarComponent(currentTool.iTool, currentTool.iToolPath);
                    fTools.add(currentTool);
                    // At this point fTools does not yet include the new tool, so the last index is
                    // moved one past it. Example: with 3 items, getIndexToAdd returns 2 and the
                    // tool goes in at 3. When the bar grows from the left end, 0 is left as is.
                    if (fQuickAccessToolbar.getGrowthEnd() != SwingConstants.LEFT)
                    {
                        neighborIndexToAdd++;
                    }
                    addToLayout(currentTool.iToolLabel, neighborIndexToAdd);
                    fUpdatedQuickAccessConfig.insertTool(neighborIndexToAdd, currentTool.iToolPath);
                    setSelectedItem((JComponent) currentTool.iToolLabel);
                }
                else
                {
                    //Tool is already added, still log in the modifications in the dialog
                    for (Tool currentTool : getTools(fToolPathMap.get(changedNode)))
                    {
                        // Checking places the existing component at the neighbor index and inserts
                        // its path into the working copy; unchecking selects it first so that
                        // removeItem acts on it.
                        if (selectionState.equals(SelectionState.SELECTED))
                        {
                            addToLayout(currentTool.iToolLabel, neighborIndexToAdd);
                            fUpdatedQuickAccessConfig.insertTool(neighborIndexToAdd, currentTool.iToolPath);
                            setSelectedItem((JComponent) currentTool.iToolLabel);
                        }
                        else if (selectionState.equals(SelectionState.NOT_SELECTED))
                        {
                            setSelectedItem((JComponent) currentTool.iToolLabel);
                            removeItem(currentTool);
                        }
                    }
                }
                // The working copy changed in either branch, so the restore action is checked
                // again before relayout.
                updateRestoreDefaultAction();
                revalidate();
                repaint();
            }
        }
        //Gets the neighbor index to add
        private int getIndexToAdd()
        {
            // Last index of fTools, or 0 when the toolbar grows from its left end; an empty fTools
            // gives -1 unless the growth end is left.
            int index = fTools.size() - 1;
            //Check the growth direction
            if (fQuickAccessToolbar.getGrowthEnd() == SwingConstants.LEFT)
            {
                index = 0;
            }
            return index;
        }

        /**
         * Two-step registry lookup: tool set by name, then tool by name within it; null when
         * either is missing.
         */
        private TSToolSetContents.Tool getTSTool(TSToolPath toolPath)
        {
            TSToolSetContents.Tool TSTool = null;
            TSToolSetContents toolSetContent = fToolstripRegistry.getToolSetContents(toolPath.getToolSetName());
            if (toolSetContent != null)
            {
                TSTool = toolSetContent.getTool(toolPath.getToolName());
            }
            return TSTool;
        }

        /**
         * First non-separator entry with an equal path; null when none matches or the path is
         * null.
         */
        private Tool getTool(TSToolPath path)
        {
            Tool tool = null;
            for (Tool current : fTools)
            {
                if (current.iToolPath != null && current.iToolPath.equals(path))
                {
                    tool = current;
                    break;
                }
            }
            return tool;
        }

        /**
         * Every entry with an equal path, in fTools order; separators never match.
         */
        private Tool[] getTools(TSToolPath path)
        {
            List<Tool> tools = new ArrayList<Tool>();
            for (Tool current : fTools)
            {
                if (current.iToolPath != null && current.iToolPath.equals(path))
                {
                    tools.add(current);
                }
            }
            return tools.toArray(new Tool[tools.size()]);
        }

        /**
         * Matches by component identity, so separators are found too.
         */
        private Tool getTool(JComponent component)
        {
            Tool tool = null;
            for (Tool current : fTools)
            {
                if (current.iToolLabel == component)
                {
                    tool = current;
                    break;
                }
            }
            return tool;
        }

        /**
         * Enabled whenever the working copy differs from the default configuration, and disabled
         * right after restoreDefault makes them equal.
         */
        public void updateRestoreDefaultAction()
        {
            boolean enableDefault = !fUpdatedQuickAccessConfig.equals(fDefaultQuickAccessConfig);
            fLayoutController.fRestoreDefaultAction.setEnabled(enableDefault);
        }

        //--- methods for editors
        //Finds the current updated tool panel status
        private boolean hasModifications()
        {
            // Compares the working copy with the committed configuration, not with the default.
            return !fQuickAccessConfig.equals(fUpdatedQuickAccessConfig);
        }

        private void applyModifications()
        {
            // When they are equal, updateFrom is not called, so the committed configuration is not
            // touched.
            if (fUpdatedQuickAccessConfig.equals(fQuickAccessConfig))
            {
                return;
            }
            fIsSavingUpdates = true;
            //Suppress the refresh triggered by this update
            fQuickAccessConfig.updateFrom(fUpdatedQuickAccessConfig);
            fIsSavingUpdates = false;
        }

        //When external quickAccessConfig is updated
        private void discardModifications()
        {
            // Order matters: tree checkmarks are cleared while fTools still lists the old tools,
            // the working copy is reset before createTools reads label visibility from it, and the
            // rebuilt tools are then checked again.
            removeAll();

            updateTree(SelectionState.NOT_SELECTED);
            fTools.clear();

            // The working copy is reset before the rebuild, so it matches the committed config again.
            fUpdatedQuickAccessConfig.updateFrom(fQuickAccessConfig);
            createTools(fQuickAccessConfig);
            updateTree(SelectionState.SELECTED);

            // Clearing the selection also disables the label toggle checkbox.
            setSelectedItem(null);
            revalidate();
            repaint();
        }

        /**
         * Called by the outer panel's listener for OTHER changes to the committed configuration.
         */
        private void refresh()
        {
            discardModifications();
        }

        //Overrides
        public void setSelectedItem(JComponent selectedItem)
        {
            // Returns early when unchanged, so the actions, tree and accessibility events are not
            // updated twice.
            if (fSelectedItem == selectedItem)
            {
                return;
            }

            Component oldValue = fSelectedItem;
            fSelectedItem = selectedItem;

            if (oldValue != null)
            {
                oldValue.repaint(); //Repaint so remove selection highlighting
            }
            fLayoutController.updateSelectionDependentActions();
            ensureSelectionVisible();

            //Update the panel button status
            boolean labelCheckboxStatus = false;
            if (fSelectedItem != null)
            {
                // The label checkbox shows as checked when the selected component currently shows
                // text.
                labelCheckboxStatus = !((JLabel) fSelectedItem).getText().isEmpty();
            }
            fLayoutController.setToggleLabelCheckBoxSelected(labelCheckboxStatus);
            fLayoutController.setToggleLabelCheckBoxEnabled(fSelectedItem != null);

            if (fSelectedItem != null)
            {
                Tool tool = getTool(fSelectedItem);
                if (tool != null)
                {
                    if (tool.isSeparator())
                    {
                        // Separators have no label, so the toggle enabled just above is disabled
                        // again.
                        fLayoutController.setToggleLabelCheckBoxEnabled(false);
                    }
                    //Find out the current selected node in the tree and set highlight on it.
                    DefaultMutableTreeNode[] checkboxes = getCheckBox(tool.iToolPath);
                    // Every checkbox node for the selected tool's path is set to checked; a
                    // separator's null path matches none.
                    for (DefaultMutableTreeNode checkbox : checkboxes)
                    {
                        if (checkbox instanceof DefaultCheckBoxNode)
                        {
                            ((Selectable) checkbox).setSelectionState(SelectionState.SELECTED);
                        }
                    }
                }
            }

            // Accessibility listeners learn that the selection changed and receive the old and new
            // items as the active descendant and visible data.
            firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY, null, null);
            firePropertyChange(AccessibleContext.ACCESSIBLE_ACTIVE_DESCENDANT_PROPERTY, oldValue, fSelectedItem);
            firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, oldValue, fSelectedItem);
        }

        public JComponent getSelectedItem()
        {
            return fSelectedItem;
        }

        private void ensureSelectionVisible()
        {
            if (fSelectedItem != null)
            {
                // Deferred so the scroll happens after pending layout; the selection is read again
                // when the task runs because it may have been cleared meanwhile.
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (fSelectedItem == null)
                        {
                            return;
                        }
                        fDummyQATB.ensureVisible(fSelectedItem);
                    }
                });
            }
        }

        /**
         * Applies a drag's layout indices directly to the working copy, relying on layout
         * positions matching its entries.
         */
        public void handleComponentDragged(int from, int to)
        {
            fUpdatedQuickAccessConfig.moveTool(from, to);
        }

        /**
         * The select methods walk layout indices, hidden placeholders included, and repaint after
         * each change.
         */
        public void selectFirst()
        {
            if (getComponentCount() > 0)
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        /**
         * With no selection, selectPrevious picks the last component and selectNext the first; at
         * either end nothing changes.
         */
        public void selectPrevious()
        {
            if (fSelectedItem != null)
            {
                int index = layoutIndexOf(fSelectedItem);
                if (index > 0)
                {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index - 1));
                    repaint();
                }
            }
            else if (getComponentCount() > 0)
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(getComponentCount() - 1));
                repaint();
            }
        }

        public void selectNext()
        {
            int count = getComponentCount();
            if (fSelectedItem != null)
            {
                int index = layoutIndexOf(fSelectedItem);
                if (index < count - 1)
                {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index + 1));
                    repaint();
                }
            }
            else if (count > 0)
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        public void selectLast()
        {
            int count = getComponentCount();
            if (count > 0)
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(count - 1));
                repaint();
            }
        }

        public void moveSelectedItemToLeft()
        {
            // Swap items with the previous visible item.
            if (fSelectedItem == null)
            {
                return; // Nothing to move.
            }
            // Example: components A, hidden P, B with B selected at 2: otherIndex starts at 1, P
            // is hidden so it drops to 0, and B moves to 0. The search stops at 0 even if that
            // component is hidden, and the working copy moves with the same two indices.
            int index = layoutIndexOf(fSelectedItem);
            if (index > 0)
            {
                int otherIndex = index - 1;
                while (otherIndex > 0 && !getComponentAtLayoutIndex(otherIndex).isVisible())
                {
                    otherIndex--;
                }
                moveComponentNoEvent(index, otherIndex);
                ensureSelectionVisible();
                fUpdatedQuickAccessConfig.moveTool(index, otherIndex);
            }
        }

        /**
         * Mirror of the left move: the search for a visible neighbor stops at the last component,
         * and the working copy moves with the same indices.
         */
        public void moveSelectedItemToRight()
        {
            // Swap items with the next visible item.
            if (fSelectedItem == null)
            {
                return; // Nothing to move.
            }
            int index = layoutIndexOf(fSelectedItem);
            if (index < getComponentCount() - 1)
            {
                int otherIndex = index + 1;
                while (otherIndex < getComponentCount() - 1 && !getComponentAtLayoutIndex(otherIndex).isVisible())
                {
                    otherIndex++;
                }
                moveComponentNoEvent(index, otherIndex);
                ensureSelectionVisible();
               fUpdatedQuickAccessConfig.moveTool(index, otherIndex);
            }
        }

        public void moveSelectedItemToBegin()
        {
            if (fSelectedItem == null)
            {
                return; // Nothing to move.
            }
            int index = layoutIndexOf(fSelectedItem);
            if (index > 0)
            {
                moveComponentNoEvent(index, 0);
                ensureSelectionVisible();
                Tool tool = getTool(fSelectedItem);
                // Separators have no path and are moved by index; tools are moved by path to the
                // start of the working copy.
                if (tool.isSeparator())
                {
                    fUpdatedQuickAccessConfig.moveTool(index, 0);
                }
                else
                {
                    fUpdatedQuickAccessConfig.moveTool(tool.iToolPath, QuickAccessConfiguration.Movement.TO_BEGINNING);
                }
            }
        }

        public void moveSelectedItemToEnd()
        {
            if (fSelectedItem == null)
            {
                return; // Nothing to move.
            }
            int index = layoutIndexOf(fSelectedItem);
            int count = getComponentCount();
            if (index < count - 1)
            {
                moveComponentNoEvent(index, count - 1);
                ensureSelectionVisible();
                Tool tool = getTool(fSelectedItem);
                if (tool.isSeparator())
                {
                    // A separator moves to index fTools.size() - 1, which is the last working-copy
                    // position while fTools has one entry per component; tools are moved by path
                    // to the end.
                    fUpdatedQuickAccessConfig.moveTool(index, fTools.size() - 1);
                }
                else
                {
                    fUpdatedQuickAccessConfig.moveTool(tool.iToolPath, QuickAccessConfiguration.Movement.TO_END);
                }
            }
        }

        /**
         * Adds a separator after the selection, or at getIndexToAdd's index when nothing is
         * selected, and records it in the working copy.
         */
        public void addSeparator()
        {
            addSeparator(true, -1);
        }

        //Inserts after fSelectedItem unless an explicit index is given
        private void addSeparator(boolean updateConfig, int toolIndex)
        {
            ItemProxy separatorComponent = new ItemProxy(ComponentIcon.SEPARATOR.getIcon(), this);
            separatorComponent.setName("Separator");
            separatorComponent.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            int neighborIndex = toolIndex;

            // -1 means no explicit index. Example: with the selection at layout index 2, the
            // separator goes to 3.
            if (neighborIndex == -1)
            {
                if (fSelectedItem == null)
                {
                    neighborIndex = getIndexToAdd();
                }
                else
                {
                    neighborIndex = layoutIndexOf(fSelectedItem) + 1;
                }
            }

            addToLayout(separatorComponent, neighborIndex);
            Tool tool = new Tool();
            tool.iToolLabel = separatorComponent;
            fTools.add(tool);

            // Only separators added by the user update the working copy and the selection;
            // createTools passes false because its configuration already holds the separator.
            if (updateConfig)
            {
                fUpdatedQuickAccessConfig.insertSeparator(neighborIndex);
                setSelectedItem(separatorComponent);
                updateRestoreDefaultAction();
                revalidate();
                repaint();
            }
        }

        public void removeSelectedItem()
        {
            if (fSelectedItem != null)
            {
                removeItem(getTool(fSelectedItem));
            }
        }

        /**
         * Switches the selected component between icon only and icon with its stored label,
         * recording the choice in the working copy; returns true only when the label was turned
         * on.
         */
        public boolean toggleLabelVisibility()
        {
            boolean labelVisibilityToggled = false;
            if (fSelectedItem != null)
            {
                Tool currentTool = getTool(fSelectedItem);
                if (((JLabel) fSelectedItem).getText().isEmpty()) //toggle icon only to icon and text
                {
                    //Use stored name
                    ((JLabel) fSelectedItem).setText(MJUtilities.exciseBracketMnemonic((String) fSelectedItem.getClientProperty(LABEL_PROPERTY_KEY)));
                    fUpdatedQuickAccessConfig.setLabelVisible(currentTool.iToolPath, true);
                    labelVisibilityToggled = true;
                }
                else
                {
                    ((JLabel) fSelectedItem).setText("");
                    fUpdatedQuickAccessConfig.setLabelVisible(currentTool.iToolPath, false);
                }
            }
            return labelVisibilityToggled;
        }

        private void removeItem(Tool toolToRemove)
        {
            // Unchecks every checkbox node for the tool's path; a separator's null path matches
            // none.
            DefaultMutableTreeNode[] checkboxes = getCheckBox(toolToRemove.iToolPath);
            if (checkboxes != null && checkboxes.length > 0)
            {
                for (DefaultMutableTreeNode checkbox : checkboxes)
                {
                    if (checkbox instanceof DefaultCheckBoxNode)
                    {
                        ((Selectable) checkbox).setSelectionState(SelectionState.NOT_SELECTED);
                        fCBTree.repaint();
                    }
                }
            }

            // The index comes from fSelectedItem, not from toolToRemove, so callers select the
            // tool first, as removeSelectedItem, itemsChanged and the REMOVE handler do.
            int index = layoutIndexOf(fSelectedItem);

            // Separators have no path and are removed from the working copy by index; tools are
            // removed by path.
            if (toolToRemove.isSeparator())
            {
                fUpdatedQuickAccessConfig.removeTool(index);
            }
            else
            {
                fUpdatedQuickAccessConfig.removeTool(toolToRemove.iToolPath);
            }

            ((JLabel) fSelectedItem).setText("");
            remove(fSelectedItem);

            int count = getComponentCount();
            // Selection moves to the component now at the removed position, clamped to the new
            // last one. Example: with 3 components and index 2 removed, the count becomes 2 and
            // index 1 is selected; with none left, the index is -1 and the selection is cleared.
            if (index >= count)
            {
                index = count - 1;
            }

            if (index < 0)
            {
                setSelectedItem(null);
            }
            else
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(index));
            }

            if (count == 0)
            {
                // An empty bar shows the no-tools label again.
                add(fNoTools);
            }

            ((JLabel) toolToRemove.iToolLabel).setText("");
            fTools.remove(toolToRemove);
            revalidate();
            repaint();
        }

        //Override
        public void restoreDefault()
        {
            //Reset the label from scratch
            removeAll();
            // Same sequence as discardModifications, but the working copy and the bar are rebuilt
            // from the default configuration; the committed configuration stays as it is until
            // applyModifications.
            updateTree(SelectionState.NOT_SELECTED);
            fTools.clear();
            fUpdatedQuickAccessConfig.updateFrom(fDefaultQuickAccessConfig);
            createTools(fDefaultQuickAccessConfig);
            updateTree(SelectionState.SELECTED);

            revalidate();
            repaint();

            // The working copy now equals the default, so this disables the restore action.
            updateRestoreDefaultAction();
            setSelectedItem(null);
        }

        private void updateTree(SelectionState selectionState)
        {
            // Sets the given state on the checkbox nodes of every tool in fTools; callers run it
            // before clearing fTools and again after rebuilding it.
            for (Tool currentTool : fTools)
            {
                DefaultMutableTreeNode[] checkboxes = getCheckBox(currentTool.iToolPath);
                if (checkboxes == null || checkboxes.length <= 0)
                {
                    continue;
                }

                for (DefaultMutableTreeNode checkbox : checkboxes)
                {
                    if (checkbox instanceof DefaultCheckBoxNode)
                    {
                        ((Selectable) checkbox).setSelectionState(selectionState);
                    }
                }
            }
            fCBTree.repaint();
        }
    }
}
