/*
 * Builds a panel for customizing the quick access toolbar. It shows a check box tree of the
 * quick-access-eligible tools in the toolstrip registry next to an editable preview strip of the
 * toolbar. init stores the live and default configurations and the registry, builds the preview
 * bar and its layout controller, fills the tree through configureTree, and adds listeners so that
 * registry updates rebuild the tree and configuration changes move the check marks. Checking or
 * unchecking a node reaches the inner component bar through itemsChanged, which edits a working
 * copy of the configuration. The live configuration changes only in applyModifications, while
 * discardModifications and restoreDefault rebuild the bar from the live or default configuration.
 * fToolPathMap ties tree nodes to tool paths and links the tree and the bar in both directions.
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
import java.util.Enumeration;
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
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * No constructor is declared, so the tree, node list, map and component bar all stay null until
 * init runs, and every other instance method depends on init having been called first.
 */
public class QuickAccessToolBarCustomizationPanel extends MJPanel
{
    /**
     * Looked up once, when the class loads. The root node's own label is null, so
     * QATBTreeCellRenderer draws this title in its place.
     */
    private static final String QATB_ROOT_NODE_TITLE = Desktop.sRes.getString("title.QuickAccessToolbar"); //NON-NLS
    private static final String COMMON_TOOLS = Desktop.sRes.getString("label.CommonToolsTab"); //NON-NLS
    /**
     * Text for the placeholder label that the bar shows while it holds no items. The constant
     * below is that label's component name, and code compares it with
     * getComponentAtLayoutIndex(0).getName() to find out whether the placeholder is the bar's only
     * child.
     */
    private static final String NO_TOOLS_LABEL = Desktop.sRes.getString("label.NoToolsInQuickAccessToolBar");
    private static final String NO_TOOLS_LABEL_NAME = "No_Tools";

    public static final String QATB_CB_TREE_NAME = "QATB_CB_TREE"; //NON-NLS
    /**
     * A 16 pixel size scaled for the screen resolution. The height equals the width, so fallback
     * icons and FixedIcon wrappers come out square.
     */
    private static final int DEFAULT_ICON_WIDTH = ResolutionUtils.scaleSize(16);
    private static final int DEFAULT_ICON_HEIGHT = DEFAULT_ICON_WIDTH;

    /**
     * Flat list of the tree's nodes. Index 0 is the root, which init and the registry listener
     * pass to the tree model. expandNode searches this list, and configureTree appends each tab
     * header after the tool nodes built under it.
     */
    private List<DefaultMutableTreeNode> fNodes;
    /**
     * Maps each tool node or tool header node to its full tool path. Tree nodes use identity
     * equality, so a key is one particular node. Lookups by path scan every entry because several
     * nodes may share a path, and getCheckBox returns all of them.
     */
    private Map<DefaultMutableTreeNode, TSToolPath> fToolPathMap;

    private CheckBoxTree fCBTree;
    /**
     * Scroll strip that wraps the component bar. getToolbarProxy hands it out as the preview of
     * the toolbar being edited.
     */
    private MJScrollStrip fDummyQATB;
    private QuickAccessComponentBar fComponentBar;
    private QuickAccessConfiguration fQuickAccessConfig;
    /**
     * Only compared against the working copy to decide whether the restore default action is
     * enabled. restoreDefault also rebuilds the bar from it.
     */
    private QuickAccessConfiguration fDefaultQuickAccessConfig;
    private TSRegistry fToolstripRegistry;
    private DTToolbarLayoutController fLayoutController;
    /**
     * Static, so it is shared by every instance: once any panel has run init, isInitialized
     * reports true for all of them.
     */
    private static boolean sIsInitialized = false;
    private QuickAccessToolBar fQuickAccessToolbar;
    /**
     * True only while applyModifications copies the working copy into the live configuration.
     * During that time the panel's OTHER change handler skips its refresh, which would otherwise
     * rebuild the bar from the configuration being written.
     */
    private boolean fIsSavingUpdates;

    /**
     * Used as the layout controller's name, and with a prefix as the component bar's component
     * name.
     */
    static final String QAB_LAYOUT_CONTROLLER_NAME = "QuickAccess";

    /**
     * Sets up the panel and must run before anything else. The configuration fields are assigned
     * first because the QuickAccessComponentBar constructor copies fQuickAccessConfig into its
     * working copy and builds its items from it. configureTree must run before the tree is created
     * because the model is rooted at fNodes.get(0).
     */
    public void init(QuickAccessConfiguration quickAccessConfiguration,
                     QuickAccessConfiguration defaultQuickAccessConfig,
                     TSRegistry toolstripRegistry, QuickAccessToolBar quickAccessToolbar)
    {
        fQuickAccessConfig = quickAccessConfiguration;
        fDefaultQuickAccessConfig = defaultQuickAccessConfig;
        fToolstripRegistry = toolstripRegistry;
        fQuickAccessToolbar = quickAccessToolbar;
        // Fresh collections are created here, so the listeners and the configureTree call below
        // work on an empty map and list.
        fNodes = new ArrayList<>();
        fToolPathMap = new HashMap<>();
        fComponentBar = new QuickAccessComponentBar();
        fDummyQATB = new MJScrollStrip(SwingConstants.HORIZONTAL, fComponentBar, true)
        {
            @Override
            public Dimension getPreferredSize()
            {
                // Report no preferred width so the enclosing layout decides the width.
                final Dimension preferredSize = super.getPreferredSize();
                preferredSize.width = 0;
                return preferredSize;
            }
        };
        fDummyQATB.setScrollOnMouseOver(true);
        fDummyQATB.setBorder(FocusBorderFactory.create());
        // The component bar is passed twice because it is both the bar being laid out and the
        // DTComponentBar.ItemAccess through which the controller selects and moves items.
        fLayoutController = new DTToolbarLayoutController(fComponentBar, fComponentBar, true, QAB_LAYOUT_CONTROLLER_NAME);

        // When the registry changes, the tree is rebuilt and gets a new model rooted at the new
        // root node, the common tools header is expanded again, and the bar items are recreated
        // from the live configuration. Tools that earlier resolved only to hidden placeholders can
        // then get real components.
        fToolstripRegistry.addCoalescingListener(new TSRegistry.Listener()
        {
            public void registryUpdated(final TSRegistry.UpdateEvent event)
            {
                configureTree();
                fCBTree.setModel(new DefaultTreeModel(fNodes.get(0)));
                expandNode(COMMON_TOOLS);
                fComponentBar.createTools(fQuickAccessConfig);
            }
        });

        // Keeps the tree's check marks in step with the live configuration. The component bar
        // registers its own listener on the same configuration to update the preview.
        fQuickAccessConfig.addListener(new QuickAccessConfiguration.ChangeListener()
        {
            public void configurationChanged(final QuickAccessConfiguration.ChangeEvent changeEvent)
            {
                final QuickAccessConfiguration.ChangeType changeType = changeEvent.getType();
                // An OTHER change rebuilds the bar from the live configuration through refresh.
                // The exception is a change caused by applyModifications, which already reflects
                // the bar's content.
                if (changeType.equals(QuickAccessConfiguration.ChangeType.OTHER))
                {
                    if (!fIsSavingUpdates)
                    {
                        fComponentBar.refresh();
                    }
                    return;
                }
                // For ADD and REMOVE, the event's tool gives the path that check box nodes are
                // matched against in fToolPathMap.
                final TSToolPath toolPath = changeEvent.getTool().getPath();
                if (changeType.equals(QuickAccessConfiguration.ChangeType.ADD))
                {
                    updateNode(SelectionState.SELECTED, toolPath);
                }
                else if (changeType.equals(QuickAccessConfiguration.ChangeType.REMOVE))
                {
                    updateNode(SelectionState.NOT_SELECTED, toolPath);
                }
            }

            // Sets the state on the first check box node whose mapped path equals toolPath, in the
            // HashMap's iteration order, then stops. Header nodes with the same path are passed
            // over.
            private void updateNode(SelectionState selectionState, final TSToolPath toolPath)
            {
                for (Map.Entry<DefaultMutableTreeNode, TSToolPath> entry : fToolPathMap.entrySet())
                {
                    final DefaultMutableTreeNode treeNode = entry.getKey();
                    if (entry.getValue().equals(toolPath) && treeNode instanceof DefaultCheckBoxNode)
                    {
                        ((Selectable) treeNode).setSelectionState(selectionState);
                        fCBTree.repaint();
                        break;
                    }
                }
            }
        });

        // Builds fNodes and fToolPathMap so that fNodes.get(0) is the root when the model is
        // created below.
        configureTree();

        setLayout(new BorderLayout());
        final DefaultTreeModel model = new DefaultTreeModel(fNodes.get(0));
        fCBTree = new CheckBoxTree(model, false);
        fCBTree.setCellRenderer(new QATBTreeCellRenderer());
        // Not read-only, so the user can toggle the check boxes, and each toggle is reported to
        // the listener added below.
        fCBTree.setReadOnly(false);
        fCBTree.setName(QATB_CB_TREE_NAME);

        final MJScrollPane scrollPane = new MJScrollPane(fCBTree,
                                                         ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane);
        // Check box toggles go to the component bar's itemsChanged, which updates the preview and
        // the working copy.
        fCBTree.addCheckBoxListener(fComponentBar);
        expandNode(COMMON_TOOLS);
        // The renderer sets the tree's tooltip text for each tool row, and the tree shows that
        // text only once it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(fCBTree);

        fCBTree.addMouseMotionListener(new MouseMotionListener()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                final Point point = e.getPoint();
                // Rows at or below zero cover the root row. Clearing the tooltip there stops the
                // description of the last hovered tool from showing over the root.
                final int rowForPath = fCBTree.getRowForPath(fCBTree.getPathForLocation(point.x, point.y));
                if (rowForPath <= 0)
                {
                    fCBTree.setToolTipText(null);
                }
            }
        });

        sIsInitialized = true;
    }

    /**
     * Reads the static flag, so the result is true once any instance has completed init.
     */
    public boolean isInitialized()
    {
        return sIsInitialized;
    }

    /**
     * The scroll strip that wraps the editable bar. Its preferred width is reported as zero.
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
     * Expands the node passed in
     *
     * @param string the node to be expanded
     */
    public void expandNode(String string)
    {
        // Matches header nodes by their displayed label, the user object, not by their internal
        // name. Every match is expanded. The root's user object is null, so it fails the String
        // check.
        for (DefaultMutableTreeNode node : fNodes)
        {
            if (node instanceof QATBHeaderNode && node.getUserObject() instanceof String)
            {
                if (((String) node.getUserObject()).equals(string))
                {
                    fCBTree.expandPath(new TreePath(node.getPath()));
                }
            }
        }
    }

    /**
     * Finds the tab header whose internal name equals the path's tab name. With an ancestor count
     * of zero it expands that header. Otherwise it walks down through findNodeForTool. The node it
     * reaches is expanded and scrolled into view. No change occurs when nothing matches.
     */
    public void expandNode(TSToolPath toolPath)
    {
        for (DefaultMutableTreeNode node : fNodes)
        {
            if (node instanceof QATBHeaderNode && toolPath.getTabName().equals(((QATBHeaderNode) node).fName))
            {
                TreeNode nodeForTool = toolPath.getAncestorCount() <= 0 ? node : findNodeForTool(node, toolPath, 0);
                if (nodeForTool != null)
                {
                    final TreePath path = new TreePath(((DefaultMutableTreeNode) nodeForTool).getPath());
                    fCBTree.expandPath(path);
                    fCBTree.scrollPathToVisible(path);
                }
            }
        }
    }

    /**
     * Descends one tree level per ancestor. At depth index it follows the first child whose header
     * name or tool name equals ancestor index. With an ancestor count of 1, index 0 and index 1
     * each descend one level, and the call at index 2 returns the node reached. A leaf reached
     * while levels remain, or a level with no match, returns null.
     */
    private TreeNode findNodeForTool(TreeNode searchRoot, TSToolPath searchPath, int index)
    {
        if (index > searchPath.getAncestorCount())
        {
            return searchRoot;
        }
        if (searchRoot.isLeaf())
        {
            return null;
        }
        String ancestor = searchPath.getAncestorTool(index);
        Enumeration children = searchRoot.children();
        while (children.hasMoreElements())
        {
            final TreeNode child = (TreeNode) children.nextElement();
            // For check box nodes the user object is cast to ToolNodeLabel, which matches how
            // addTool builds every ToolNode.
            if ((child instanceof QATBHeaderNode && ancestor.equals(((QATBHeaderNode) child).fName))
                || (child instanceof DefaultCheckBoxNode && ancestor.equals(((ToolNodeLabel) ((DefaultCheckBoxNode) child).getUserObject()).fTool.getName())))
            {
                return findNodeForTool(child, searchPath, index + 1);
            }
        }
        return null;
    }

    /**
     * Rebuilds the tree data from the registry. The old ToolNodes are detached first, while the
     * map still lists them, so they and their labels stop listening to tool changes. The map is
     * then cleared, and after that those nodes can no longer be reached.
     */
    private void configureTree()
    {
        for (DefaultMutableTreeNode node : fToolPathMap.keySet())
        {
            if (node instanceof ToolNode)
            {
                ((ToolNode) node).detach();
            }
        }
        fNodes.clear();
        fToolPathMap.clear();
        // The root has a null name and label. The renderer replaces its text with the panel title.
        final QATBHeaderNode rootNode = new QATBHeaderNode(null, null);
        fNodes.add(rootNode);

        for (final TSTabConfiguration tab : fToolstripRegistry.getTabConfigurations())
        {
            // If no label then use COMMON_TOOLS label so this tab can show up in the root of tree
            String label = tab.getLabel();
            if (label.length() == 0)
            {
                label = COMMON_TOOLS;
            }
            // A tab in a context is labeled "context - tab". For example, a context label "Editor"
            // and a tab label "View" give "Editor - View". No prefix is added when the context
            // label equals the tab label.
            final String contextName = tab.getContextName();
            if (contextName != null)
            {
                final String contextLabel = fToolstripRegistry.getTabContextLabel(contextName);
                if (contextLabel != null && !contextLabel.equals(label))
                {
                    label = contextLabel + " - " + label;
                }
            }
            // The header keeps the tab's own name, which expandNode compares with a path's tab
            // name.
            final QATBHeaderNode tabNode = new QATBHeaderNode(tab.getName(), label);
            for (final TSTabConfiguration.Section section : tab.getSections())
            {
                for (final TSTabConfiguration.Tool tool : section.getTools())
                {
                    // Tool paths start with the name of the tab this one contributes to, when it
                    // has one, so that configuration paths point at the target tab rather than the
                    // contributing one.
                    String tabOrGalleryName = tab.getContributeToName() != null ? tab.getContributeToName() : tab.getName();
                    // Tools whose tool set is not registered produce no node and are skipped
                    // without notice.
                    final TSToolSetContents toolSetContents = fToolstripRegistry.getToolSetContents(tool.getToolSetName());
                    if (toolSetContents != null)
                    {
                        addTool(toolSetContents.getTool(tool.getName()), tabNode, new TSToolPath(tabOrGalleryName, section.getName()));
                    }
                }
            }
            // A header with allowsChildren but no children is a leaf, so a tab that yielded no
            // eligible tools is left out of the tree.
            if (!tabNode.isLeaf())
            {
                rootNode.add(tabNode);
                fNodes.add(tabNode);
            }
        }
    }

    /**
     * Adds one registry tool under parentNode. A null tool and an ineligible tool without children
     * are ignored. A gallery is flattened into the parent. A leaf whose path already appears among
     * the parent's leaves is skipped. An eligible leaf becomes a ToolNode check box. A container
     * becomes a ToolNode, a plain header or nothing, depending on the rules below. AssertionErrors
     * from the registry calls are logged, and the rest of that tool is skipped.
     */
    private void addTool(TSToolSetContents.Tool tool, DefaultMutableTreeNode parentNode, TSToolPath toolPath)
    {
        try
        {
            if (tool != null)
            {
                if (!tool.isQuickAccessEligible() && !tool.hasChildren())
                {
                    return;
                }
                // The full path of this tool is the base path with the tool appended. Its check
                // state comes from whether the live configuration, not the working copy, already
                // contains that path.
                final TSToolPath path = toolPath.appendTool(tool.getName(), tool.getToolSetName(), tool.isCommon());
                final SelectionState selectionState = getSelectionState(path);
                // Gallery items are added at the parent's level with the parent's base path, so
                // they look like siblings. A parent ToolNode also listens to the gallery, so a
                // "children" change on it rebuilds that node's subtree.
                if (tool.getType() == TSToolSetContents.ToolType.GALLERY)
                {
                    for (TSToolSetContents.Tool galleryItem : tool.getChildren())
                    {
                        addTool(galleryItem, parentNode, toolPath);
                    }
                    if (parentNode instanceof ToolNode)
                    {
                        ((ToolNode) parentNode).listenTo(tool);
                    }
                    return;
                }
                // Scans only the parent's leaf children. A tool reached twice under the same
                // parent, for example through a flattened gallery, gets one node.
                boolean alreadyCreated = false;
                Enumeration children = parentNode.children();
                while (!alreadyCreated && children.hasMoreElements())
                {
                    final TreeNode node = (TreeNode) children.nextElement();
                    if (node.isLeaf() && path.equals(fToolPathMap.get(node)))
                    {
                        alreadyCreated = true;
                    }
                }
                if (alreadyCreated)
                {
                    return;
                }
                ToolNode toolNode = null;
                if (tool.isQuickAccessEligible() && !tool.hasChildren())
                {
                    // A GROUP leaf's node allows children. Other leaf types do not.
                    toolNode = new ToolNode(tool, new ToolNodeLabel(tool), tool.getType() == TSToolSetContents.ToolType.GROUP, selectionState);
                    fToolPathMap.put(toolNode, path);
                    parentNode.add(toolNode);
                }
                else if (tool.hasChildren())
                {
                    DefaultMutableTreeNode nodeToAdd = null;
                    TSToolSetContents.ToolType toolType = tool.getType();
                    TSToolSetContents.HeaderType headerType = tool.getHeaderType();
                    // A group whose header is a separator or none adds no level of its own. Its
                    // children are added under the parent with the parent's base path, as gallery
                    // items are.
                    if (toolType.equals(TSToolSetContents.ToolType.GROUP) &&
                        (headerType.equals(TSToolSetContents.HeaderType.SEPARATOR) || headerType.equals(TSToolSetContents.HeaderType.NONE)))
                    {
                        // Attach children directly to parent. Drop current tool level.
                        for (TSToolSetContents.Tool galleryItem : tool.getChildren())
                        {
                            addTool(galleryItem, parentNode, toolPath);
                        }
                        return;
                    }
                    if (!tool.isQuickAccessEligible())
                    {
                        // only add node if any of its children are eligible
                        if (areAnyChildrenQuickAccessEligible(tool))
                        {
                            nodeToAdd = new QATBHeaderNode(tool.getName(), tool.getLabel());
                        }
                    }
                    else
                    {
                        // An eligible container is itself checkable and also holds its children.
                        nodeToAdd = new ToolNode(tool, new ToolNodeLabel(tool), true, selectionState);
                    }
                    if (nodeToAdd != null)
                    {
                        fToolPathMap.put(nodeToAdd, toolPath.appendTool(tool.getName(), tool.getToolSetName(), tool.isCommon()));
                        parentNode.add(nodeToAdd);
                        // The children take this container's full path as their base path, so
                        // their paths nest under it, unlike flattened groups and galleries.
                        addChildren(nodeToAdd, path, tool);
                        fNodes.add(nodeToAdd);
                    }
                }
                fNodes.add(toolNode);
            }
        }
        catch (AssertionError e)
        {
            Log.logThrowable(e);
        }
    }

    /**
     * Children with a null name or tool set name are skipped before addTool builds a path from
     * them. Each of the others is added under parentNode with parentPath as its base path.
     */
    private void addChildren(DefaultMutableTreeNode parentNode, TSToolPath parentPath, TSToolSetContents.Tool tool)
    {
        for (TSToolSetContents.Tool childTool : tool.getChildren())
        {
            if (childTool.getName() == null || childTool.getToolSetName() == null)
            {
                continue;
            }
            addTool(childTool, parentNode, parentPath);
        }
    }

    /**
     * Depth-first search that returns true at the first eligible descendant at any depth, and
     * false for a tool with no children.
     */
    private boolean areAnyChildrenQuickAccessEligible(TSToolSetContents.Tool tool)
    {
        boolean anyChildrenEligible = false;
        for (TSToolSetContents.Tool toolChild : tool.getChildren())
        {
            if (toolChild.isQuickAccessEligible())
            {
                anyChildrenEligible = true;
                break;
            }
            else if (!anyChildrenEligible && toolChild.hasChildren())
            {
                anyChildrenEligible = areAnyChildrenQuickAccessEligible(toolChild);
            }
        }
        return anyChildrenEligible;
    }

    /**
     * Fallback icon for a tool without its own icon, chosen by tool type at the default height.
     * Several types share an icon. A type with no case here gets null, so the label shows no icon.
     */
    private static Icon getIconForType(TSToolSetContents.ToolType type)
    {
        ImageIcon icon = null;
        switch (type)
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
            default:
        }
        return icon;
    }

    /**
     * SELECTED exactly when the live configuration contains the path, otherwise NOT_SELECTED.
     * Check marks are set from this when the tree is built.
     */
    private SelectionState getSelectionState(TSToolPath path)
    {
        SelectionState selectionState = SelectionState.NOT_SELECTED;
        if (fQuickAccessConfig.containsTool(path))
        {
            selectionState = SelectionState.SELECTED;
        }
        return selectionState;
    }

    /**
     * Returns every node mapped to the path, header nodes included, so callers keep only
     * DefaultCheckBoxNode instances. A separator's null path is passed to equals, which by
     * contract returns false for null, so separators get an empty array.
     */
    private DefaultMutableTreeNode[] getCheckBox(TSToolPath path)
    {
        final List<DefaultMutableTreeNode> list = new ArrayList<>();
        for (Map.Entry<DefaultMutableTreeNode, TSToolPath> entry : fToolPathMap.entrySet())
        {
            if (entry.getValue().equals(path))
            {
                list.add(entry.getKey());
            }
        }
        return list.toArray(new DefaultMutableTreeNode[list.size()]);
    }

    /**
     * Check box node that listens to its own tool, and to any flattened galleries beneath it, for
     * "children" changes and then rebuilds its subtree. fListenedTools records each tool it has
     * subscribed to, so detach can unsubscribe from all of them.
     */
    private class ToolNode extends DefaultCheckBoxNode implements TSToolSetContents.ToolPropertyListener
    {
        private final List<TSToolSetContents.Tool> fListenedTools = new ArrayList<>();

        // An optional child of this class is a tree node that represents a galleryItem
        ToolNode(TSToolSetContents.Tool tool, Object userObject, boolean allowsChildren, SelectionState selectionState)
        {
            super(userObject, allowsChildren, selectionState);
            listenTo(tool);
        }

        private void listenTo(TSToolSetContents.Tool tool)
        {
            tool.addListener(this);
            fListenedTools.add(tool);
        }

        /**
         * Unsubscribes from every tool in fListenedTools and removes the ToolNodeLabel's own
         * listener, so neither reacts to tool changes after the node leaves the tree.
         */
        private void detach()
        {
            for (TSToolSetContents.Tool tool : fListenedTools)
            {
                tool.removeListener(this);
            }
            fListenedTools.clear();
            if (getUserObject() instanceof ToolNodeLabel)
            {
                final ToolNodeLabel label = (ToolNodeLabel) getUserObject();
                label.fTool.removeListener(label);
            }
        }

        public void toolPropertyChanged(TSToolSetContents toolSetContents, final TSToolSetContents.Tool tool, String property)
        {
            // Nodes no longer in the tree have no parent and ignore the event. Otherwise the
            // subtree is removed, which also cleans fNodes, the map and the listeners, and is
            // rebuilt under this node's stored path. The model is then reloaded at this node so
            // the tree picks up the new structure.
            if ("children".equals(property) && getParent() != null)
            {
                final TSToolPath path = fToolPathMap.get(this);
                // Remove all the previously cached children of gallery
                removeChildrenRecursively(this);
                addChildren(this, path, tool);
                ((DefaultTreeModel) fCBTree.getModel()).reload(this);
                fCBTree.revalidate();
                fCBTree.repaint();
            }
        }
    }

    /**
     * Depth-first removal of every descendant from fNodes and fToolPathMap, detaching each
     * ToolNode. The parent's children are removed only after the enumeration ends, so the
     * enumeration is not changed while it is being read.
     */
    private void removeChildrenRecursively(TreeNode parent)
    {
        final Enumeration children = parent.children();
        while (children.hasMoreElements())
        {
            final TreeNode child = (TreeNode) children.nextElement();
            removeChildrenRecursively(child);
            fNodes.remove(child);
            fToolPathMap.remove(child);
            if (child instanceof ToolNode)
            {
                ((ToolNode) child).detach();
            }
        }
        ((DefaultMutableTreeNode) parent).removeAllChildren();
    }

    private static class QATBTreeCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * The root row gets a new bold label with the panel title and clears the tree tooltip. A
         * check box row copies text, icon and tooltip from its MJLabel user object and also sets
         * them as the tree's tooltip for ToolTipManager. Header rows keep the label text drawn by
         * the superclass, with the mnemonic marker removed, and get no icon or tooltip.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, final boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof QATBHeaderNode && ((DefaultMutableTreeNode) value).isRoot())
            {
                JLabel label = new JLabel(QATB_ROOT_NODE_TITLE);
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                tree.setToolTipText(null);
                return label;
            }
            if (value instanceof DefaultCheckBoxNode)
            {
                final MJLabel label = (MJLabel) ((DefaultMutableTreeNode) value).getUserObject();
                setText(label.getText());
                setIcon(label.getIcon());
                setToolTipText(label.getToolTipText());
                tree.setToolTipText(label.getToolTipText());
            }
            else
            {
                setText(MJUtilities.exciseMnemonic(getText()));
                setToolTipText(null);
                setIcon(null);
            }
            return this;
        }
    }

    /**
     * Throws away the working copy and rebuilds the bar and check marks from the live
     * configuration.
     */
    public void discardModifications()
    {
        fComponentBar.discardModifications();
    }

    /**
     * Writes the bar's working copy into the live configuration, if the two differ.
     */
    public void applyModifications()
    {
        fComponentBar.applyModifications();
    }

    /**
     * True while the working copy differs from the live configuration.
     */
    public boolean hasModifications()
    {
        return fComponentBar.hasModifications();
    }

    public void updateRestoreDefaultAction()
    {
        fComponentBar.updateRestoreDefaultAction();
    }

    /**
     * Header row in the tree. The user object is the displayed label, and fName holds the internal
     * tab or tool name that path matching uses. It always allows children, so it is a leaf only
     * while empty. The private constructor limits creation to this class.
     */
    public static class QATBHeaderNode extends DefaultMutableTreeNode
    {
        private String fName;

        private QATBHeaderNode(String name, String label)
        {
            super(label, true);
            this.fName = name;
        }
    }

    /**
     * Label used as a ToolNode's user object, from which the renderer copies text, icon and
     * tooltip. It registers itself with its tool so that label, icon and description changes reach
     * the tree. ToolNode.detach removes that registration.
     */
    private class ToolNodeLabel extends MJLabel implements TSToolSetContents.ToolPropertyListener
    {
        private final TSToolSetContents.Tool fTool;

        ToolNodeLabel(final TSToolSetContents.Tool tool)
        {
            fTool = tool;
            setText(getToolLabel());
            setIcon(getToolIcon());
            setToolTipText(tool.getDescription());
            fTool.addListener(this);
        }

        private String getToolLabel()
        {
            // Newlines become spaces so multi-line labels fit on one tree row, and the bracket
            // mnemonic marker is removed.
            return MJUtilities.exciseBracketMnemonic(fTool.getLabelOrDescription().replace("\n", " "));
        }

        /**
         * A tool with no icon gets the type fallback. A ResizableIcon is fixed at the default
         * size. Any other icon is used unchanged.
         */
        private Icon getToolIcon()
        {
            Icon icon = fTool.getIcon();
            if (icon == null)
            {
                icon = getIconForType(fTool.getType());
            }
            else
            {
                if (icon instanceof ResizableIcon)
                {
                    icon = new FixedIcon((ResizableIcon)icon, DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT);
                }
            }
            return icon;
        }

        /**
         * Only label, icon and description update the label. Any property, including others,
         * revalidates and repaints the tree.
         */
        public void toolPropertyChanged(TSToolSetContents toolSetContents, TSToolSetContents.Tool tool, String property)
        {
            switch (property)
            {
                case "label":
                    setText(getToolLabel());
                    break;
                case "icon":
                    setIcon(getToolIcon());
                    break;
                case "description":
                    setToolTipText(tool.getDescription());
                    break;
            }
            fCBTree.revalidate();
            fCBTree.repaint();
        }
    }

    /**
     * The editable preview bar. It keeps a working copy of the configuration, one Tool record per
     * item including separators, and the selected item. It implements CheckBoxTreeListener to
     * follow tree toggles and ItemAccess so the layout controller can select, move, add and remove
     * items.
     */
    private class QuickAccessComponentBar extends DTComponentBar implements CheckBoxTreeListener, DTComponentBar.ItemAccess
    {
        /**
         * Client property holding each item's full label text, so a label hidden by clearing its
         * text can be shown again.
         */
        private static final String LABEL_PROPERTY_KEY = "LABEL_PROPERTY_KEY";
        /**
         * One record per bar item, separators included, appended in creation order rather than
         * layout order. The no-tools placeholder has no record. getIndexToAdd takes its position
         * from this list's size.
         */
        private List<Tool> fTools;
        private QuickAccessConfiguration fUpdatedQuickAccessConfig;
        private JComponent fSelectedItem;
        /**
         * Tallest preferred item height seen so far. getPreferredSize uses the layout's own height
         * while it is null, which holds until the constructor assigns it.
         */
        private Integer fPreferredHeight;
        private JLabel fNoTools;

        private QuickAccessComponentBar()
        {
            super(SwingConstants.HORIZONTAL);

            // Made focusable, taking focus on mouse press. Each focus change repaints the scroll
            // strip, which carries a focus border.
            setFocusable(true);
            addFocusListener(new FocusListener()
            {
                @Override
                public void focusGained(FocusEvent e)
                {
                    fDummyQATB.repaint();
                }

                @Override
                public void focusLost(FocusEvent e)
                {
                    fDummyQATB.repaint();
                }
            });

            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    requestFocusInWindow();
                }
            });
            // The working copy is made before createTools runs, because
            // createComponentBarComponent reads label visibility from it.
            fUpdatedQuickAccessConfig = new QuickAccessConfiguration(fQuickAccessConfig);
            fTools = new ArrayList<>();
            // Seeded with the empty bar's height before any items are added, so createTools only
            // grows it.
            fPreferredHeight = (int) super.getPreferredSize().getHeight();
            fNoTools = new JLabel(NO_TOOLS_LABEL);
            fNoTools.setName(NO_TOOLS_LABEL_NAME);
            createTools(fQuickAccessConfig);
            // A drag move in the layout is applied to the working copy by index, and then the
            // restore default and selection-dependent actions are updated.
            addLayoutListener(new LayoutListener()
            {
                @Override
                public void componentMoved(DTComponentBar componentBar, Component component, int fromIndex, int toIndex)
                {
                    handleComponentDragged(fromIndex, toIndex);
                    updateRestoreDefaultAction();
                    fLayoutController.updateSelectionDependentActions();
                }
            });

            addContainerListener(new ContainerListener()
            {
                @Override
                public void componentAdded(ContainerEvent e)
                {
                    // Queued with invokeLater, so the check runs only after the current event,
                    // including any insertTool call that follows the add, has finished.
                    EventQueue.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateRestoreDefaultAction();
                        }
                    });
                }

                @Override
                public void componentRemoved(ContainerEvent e)
                {
                    updateRestoreDefaultAction();
                }
            });

            // Mirrors outside ADD, REMOVE and LABEL_VISIBILITY changes into the preview and the
            // working copy. OTHER changes return here because the panel-level listener handles
            // them with a full refresh.
            fQuickAccessConfig.addListener(new QuickAccessConfiguration.ChangeListener()
            {
                public void configurationChanged(final QuickAccessConfiguration.ChangeEvent changeEvent)
                {
                    final QuickAccessConfiguration.ChangeType changeType = changeEvent.getType();

                    if (changeType.equals(QuickAccessConfiguration.ChangeType.OTHER))
                    {
                        return;
                    }

                    final TSToolPath toolPath = changeEvent.getTool().getPath();
                    if (changeType.equals(QuickAccessConfiguration.ChangeType.ADD))
                    {
                        // If tree is empty it currently has a NO_TOOLS_LABEL, remove it before adding tool.
                        if (getComponentCount() == 1 && getComponentAtLayoutIndex(0).getName() != null &&
                            getComponentAtLayoutIndex(0).getName().equals(NO_TOOLS_LABEL_NAME))
                        {
                            remove(fNoTools);
                        }
                        Tool tool = new Tool();
                        tool.iToolPath = toolPath;
                        tool.iTool = getTSTool(tool.iToolPath);
                        // A path that no longer resolves in the registry adds nothing.
                        if (tool.iTool != null)
                        {
                            tool.iToolLabel = createComponentBarComponent(tool.iTool, tool.iToolPath);
                            fTools.add(tool);
                            // Unlike itemsChanged, this index is used without adjustment for both
                            // the layout and the working copy.
                            int toAdd = getIndexToAdd();
                            addToLayout(tool.iToolLabel, toAdd);

                            fUpdatedQuickAccessConfig.insertTool(toAdd, toolPath);
                            setSelectedItem((JComponent) tool.iToolLabel);
                        }
                    }
                    else if (changeType.equals(QuickAccessConfiguration.ChangeType.REMOVE))
                    {
                        // The item is selected before removal because removeItem works on the
                        // selected component and its layout index.
                        Tool tool = getTool(toolPath);
                        if (tool != null)
                        {
                            setSelectedItem((JComponent) tool.iToolLabel);
                            removeItem(tool);
                        }
                    }
                    else if (changeType.equals(QuickAccessConfiguration.ChangeType.LABEL_VISIBILITY))
                    {
                        Tool tool = getTool(toolPath);
                        if (tool != null)
                        {
                            final MJLabel label = (MJLabel) tool.iToolLabel;
                            if (changeEvent.getTool().isLabelVisible())
                            {
                                label.setText((String)label.getClientProperty(LABEL_PROPERTY_KEY));
                            }
                            else
                            {
                                label.setText("");
                            }
                            fUpdatedQuickAccessConfig.setLabelVisible(changeEvent.getTool().getPath(), changeEvent.getTool().isLabelVisible());
                            // The toggle-label check box follows the change only when the changed
                            // tool is the selected one.
                            if (fSelectedItem != null && tool == getTool(fSelectedItem))
                            {
                                fLayoutController.setToggleLabelCheckBoxSelected(changeEvent.getTool().isLabelVisible());
                            }
                        }
                    }
                    updateRestoreDefaultAction();
                    revalidate();
                    repaint();
                }
            });
            setName("ToolBarProxy_" + QAB_LAYOUT_CONTROLLER_NAME); // NON-NLS
        }

        /**
         * Rebuilds every item from config in order. Separators are added at their own index
         * without touching the working copy. Tools missing from the registry get hidden
         * placeholders, so layout indices still match configuration indices. Separators also
         * create records, so the no-tools label appears only for an empty configuration.
         */
        private void createTools(QuickAccessConfiguration config)
        {
            fTools.clear();
            removeAll();

            for (int ii = 0; ii < config.getTools().size(); ii++)
            {
                QuickAccessConfiguration.Tool quickAccessTool = config.getTools().get(ii);
                if (quickAccessTool.isSeparator())
                {
                    addSeparator(false, ii);
                }
                else
                {
                    Tool tool = new Tool();
                    tool.iToolPath = quickAccessTool.getPath();
                    tool.iTool = getTSTool(tool.iToolPath);
                    tool.iToolLabel = tool.iTool == null ?
                                      createComponentBarPlaceHolder(tool.iToolPath) :
                                      createComponentBarComponent(tool.iTool, tool.iToolPath);
                    fTools.add(tool);
                    add(tool.iToolLabel);
                    final int prefHeight = (int) tool.iToolLabel.getPreferredSize().getHeight();
                    // Grows to the tallest item. For example, items of height 20 and 24 leave 24,
                    // which getPreferredSize then reports.
                    fPreferredHeight = Math.max(fPreferredHeight, prefHeight);
                }
            }

            if (fTools.isEmpty())
            {
                add(fNoTools);
                fPreferredHeight = (int) fNoTools.getPreferredSize().getHeight();
            }
        }

        /**
         * Makes the bar item for a tool: its own icon or the type fallback, named after the tool,
         * with the full label stored as a client property. The text is shown only if the working
         * copy marks the label visible. A 2 pixel empty border surrounds it.
         */
        private JComponent createComponentBarComponent(TSToolSetContents.Tool tool, TSToolPath toolPath)
        {
            Icon icon = tool.getIcon();
            if (icon == null)
            {
                icon = getIconForType(tool.getType());
            }
            ItemProxy toolLabel = new ItemProxy(icon, this);
            toolLabel.setName(tool.getName());
            toolLabel.putClientProperty(LABEL_PROPERTY_KEY, MJUtilities.exciseBracketMnemonic(tool.getLabelOrDescription()));
            QuickAccessConfiguration.Tool configTool = fUpdatedQuickAccessConfig.getTool(toolPath);
            if (configTool != null && configTool.isLabelVisible())
            {
                toolLabel.setText(MJUtilities.exciseBracketMnemonic(tool.getLabelOrDescription()));
            }
            toolLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            return toolLabel;
        }

        /**
         * Invisible, unnamed-icon item for a tool the registry cannot resolve. It keeps the tool's
         * slot, and the move methods step over invisible items.
         */
        private JComponent createComponentBarPlaceHolder(TSToolPath toolPath)
        {
            ItemProxy toolLabel = new ItemProxy(null, this);
            toolLabel.setName(toolPath.getToolName());
            toolLabel.setVisible(false);
            return toolLabel;
        }

        public Dimension getPreferredSize()
        {
            final Dimension superSize = super.getPreferredSize();
            // Width comes from the layout, while height stays at the tallest item.
            return (fPreferredHeight == null) ? superSize : new Dimension((int)superSize.getWidth(), fPreferredHeight);
        }

        /**
         * Bar item record. A null path marks a separator. A null iTool with a path marks a hidden
         * placeholder.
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

        //Called by CheckBoxTree listening on QuickAccess Checkbox tree. Called when item is added or
        // removed.
        //set should only contain one item, not sure why its a set
        public void itemsChanged(Set set)
        {
            // Only the first element of the set is used, and header nodes are ignored.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) set.toArray()[0];
            if (node instanceof DefaultCheckBoxNode)
            {
                // If tree is empty it currently has a NO_TOOLS_LABEL, remove it before adding tool.
                if (getComponentCount() == 1 && getComponentAtLayoutIndex(0).getName() != null &&
                    getComponentAtLayoutIndex(0).getName().equals(NO_TOOLS_LABEL_NAME))
                {
                    remove(fNoTools);
                }
                //Check if item exists from before in QatBar
                boolean toolExists = getTool(fToolPathMap.get(node)) != null;

                final SelectionState selectionState = ((DefaultCheckBoxNode) node).getSelectionState();
                // getIndexToAdd runs before fTools.add, so unless the bar grows at its start the
                // result is the old last index and the increment turns it into the append
                // position. With 3 tools it returns 2, and the new tool goes in at 3.
                int toAdd = getIndexToAdd();
                //If item does not exist in quickaccess bar, add it
                if (!toolExists)
                {
                    Tool tool = new Tool();
                    // The path comes from the map entry of the toggled node, and the new item is
                    // built from it.
                    tool.iToolPath = fToolPathMap.get(node);
                    tool.iTool = getTSTool(tool.iToolPath);
                    tool.iToolLabel = createComponentBarComponent(tool.iTool, tool.iToolPath);
                    fTools.add(tool);
                    // The index is moved one position further to the right
                    if (fQuickAccessToolbar.getGrowthEnd() != 2)
                    {
                        toAdd++;
                    }
                    addToLayout(tool.iToolLabel, toAdd);

                    fUpdatedQuickAccessConfig.insertTool(toAdd, tool.iToolPath);
                    setSelectedItem((JComponent) tool.iToolLabel);
                }
                else // item already exists in qat bar
                {
                    // get all Tool objects that are referred by this node
                    final Tool[] tools = getTools(fToolPathMap.get(node));
                    for (Tool tool: tools)
                    {
                        // A record that already exists is added to the layout again at toAdd when
                        // checked, or removed when unchecked. Each record is selected before
                        // removeItem, which removes the selected component.
                        if (selectionState.equals(SelectionState.SELECTED))
                        {
                            addToLayout(tool.iToolLabel, toAdd);

                            fUpdatedQuickAccessConfig.insertTool(toAdd, tool.iToolPath);
                            setSelectedItem((JComponent) tool.iToolLabel);

                        }
                        else if (selectionState.equals(SelectionState.NOT_SELECTED))
                        {
                            setSelectedItem((JComponent) tool.iToolLabel);
                            removeItem(tool);
                        }
                    }
                }
                updateRestoreDefaultAction();
                revalidate();
                repaint();
            }
        }

        private int getIndexToAdd()
        {
            // Returns the last index of fTools, which counts separators and placeholders, or 0
            // when the toolbar's growth end value is 2. With an empty list the result is -1.
            int toAdd = fTools.size() - 1;
            if (fQuickAccessToolbar.getGrowthEnd() == 2)
            {
                toAdd = 0;
            }
            return toAdd;
        }

        private TSToolSetContents.Tool getTSTool(TSToolPath path)
        {
            TSToolSetContents.Tool tool = null;
            // Null when the tool set is not registered or does not contain the tool name.
            TSToolSetContents toolSetContents = fToolstripRegistry.getToolSetContents(path.getToolSetName());
            if (toolSetContents != null)
            {
                tool = toolSetContents.getTool(path.getToolName());
            }
            return tool;
        }

        private Tool getTool(TSToolPath toolPath)
        {
            // First record whose path equals toolPath. Separators are skipped by the null check.
            Tool theTool = null;
            for (Tool tool : fTools)
            {
                if (tool.iToolPath != null && tool.iToolPath.equals(toolPath))
                {
                    theTool = tool;
                    break;
                }
            }
            return theTool;
        }

        private Tool[] getTools(TSToolPath toolPath)
        {
            final List<Tool> listOfTools = new ArrayList<>();
            for (Tool tool : fTools)
            {
                if (tool.iToolPath != null && tool.iToolPath.equals(toolPath))
                {
                    listOfTools.add(tool);
                }
            }
            return listOfTools.toArray(new Tool[listOfTools.size()]);
        }

        private Tool getTool(final JComponent itemProxy)
        {
            // Matches by component identity, so it finds separators and placeholders too.
            Tool theTool = null;
            for (Tool tool : fTools)
            {
                if (tool.iToolLabel == itemProxy)
                {
                    theTool = tool;
                    break;
                }
            }
            return theTool;
        }

        public void updateRestoreDefaultAction()
        {
            // Enabled whenever the working copy differs from the default configuration.
            fLayoutController.fRestoreDefaultAction.setEnabled(!(fUpdatedQuickAccessConfig.equals(fDefaultQuickAccessConfig)));
        }

        private boolean hasModifications()
        {
            return !fQuickAccessConfig.equals(fUpdatedQuickAccessConfig);
        }

        private void applyModifications()
        {
            // An unchanged working copy returns before the flag is set, so no update is pushed.
            if (fUpdatedQuickAccessConfig.equals(fQuickAccessConfig))
            {
                return;
            }
            // The flag covers updateFrom, so the OTHER events it fires do not trigger refresh and
            // rebuild the bar.
            fIsSavingUpdates = true;
            fQuickAccessConfig.updateFrom(fUpdatedQuickAccessConfig);
            fIsSavingUpdates = false;
        }

        private void discardModifications()
        {
            // Remove checkmarks from the tree
            removeAll();
            // Clears check marks for the current records before fTools is cleared, because
            // updateTree walks fTools.
            updateTree(SelectionState.NOT_SELECTED);
            fTools.clear();

            // The working copy is reset before createTools reads label visibility from it, so
            // hasModifications reports false afterwards.
            fUpdatedQuickAccessConfig.updateFrom(fQuickAccessConfig);
            createTools(fQuickAccessConfig);

            // Checks the tree nodes for the records rebuilt from the live configuration.
            updateTree(SelectionState.SELECTED);

            setSelectedItem(null);
            revalidate();
            repaint();
        }

        // Called when the configuration is changed from outside this panel.
        private void refresh()
        {
            discardModifications();
        }

        /**
         * Records the new selection, repaints the old one, scrolls the new one into view, and
         * syncs the toggle-label check box. That box is selected when the item shows text, and
         * enabled only for a selected item that is not a separator. Tree nodes for the selected
         * tool's path are checked. Accessibility listeners get selection and active-descendant
         * notices. Reselecting the same item does nothing.
         */
        public void setSelectedItem(final JComponent selectedComp)
        {
            if (fSelectedItem == selectedComp)
            {
                return;
            }

            final Component oldComp = fSelectedItem;
            fSelectedItem = selectedComp;

            if (oldComp != null)
            {
                oldComp.repaint();
            }

            fLayoutController.updateSelectionDependentActions();
            ensureSelectionVisible();

            // Items are assumed to be JLabels. Empty text means the label is hidden.
            final boolean hasVisibleLabel = fSelectedItem != null && !((JLabel)fSelectedItem).getText().isEmpty();
            fLayoutController.setToggleLabelCheckBoxSelected(hasVisibleLabel);
            fLayoutController.setToggleLabelCheckBoxEnabled(fSelectedItem != null);

            if (fSelectedItem != null)
            {
                Tool tool = getTool(fSelectedItem);
                if (tool != null)
                {
                    if (tool.isSeparator())
                    {
                        fLayoutController.setToggleLabelCheckBoxEnabled(false);
                    }
                    DefaultMutableTreeNode[] nodes = getCheckBox(tool.iToolPath);
                    for (DefaultMutableTreeNode node : nodes)
                    {
                        if (node instanceof DefaultCheckBoxNode)
                        {
                            ((Selectable) node).setSelectionState(SelectionState.SELECTED);
                        }
                    }
                }
            }

            firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY, null, null);
            firePropertyChange(AccessibleContext.ACCESSIBLE_ACTIVE_DESCENDANT_PROPERTY, oldComp, fSelectedItem);
            firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, oldComp, fSelectedItem);
        }

        public JComponent getSelectedItem()
        {
            // The no-tools label can become selected as the bar's only component, but it is
            // reported as no selection.
            return (fSelectedItem == fNoTools) ? null : fSelectedItem;
        }

        private void ensureSelectionVisible()
        {
            // Scroll the selection into view once pending layout work has run.
            if (fSelectedItem != null)
            {
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Checked again because the selection may have been cleared between
                        // queuing and running.
                        if (fSelectedItem == null)
                        {
                            return;
                        }
                        fDummyQATB.ensureVisible(fSelectedItem);
                    }
                });
            }
        }

        public void handleComponentDragged(int fromIndex, int toIndex)
        {
            // The drag's layout indices are applied unchanged to the working copy, which assumes
            // both orders match.
            fUpdatedQuickAccessConfig.moveTool(fromIndex, toIndex);
        }

        public void selectFirst()
        {
            // Moves by layout index. Invisible placeholders and the no-tools label can be
            // selected.
            if (getComponentCount() > 0)
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        public void selectPrevious()
        {
            // With no selection it selects the last item, and at index 0 it stays put.
            if (fSelectedItem != null)
            {
                int index = layoutIndexOf(fSelectedItem);
                if (index > 0)
                {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index - 1));
                    repaint();
                }
            }
            else
            {
                if (getComponentCount() > 0)
                {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(getComponentCount() - 1));
                    repaint();
                }
            }
        }

        public void selectNext()
        {
            int c = getComponentCount();
            // With no selection it selects the first item, and at the last index it stays put.
            if (fSelectedItem != null)
            {
                int index = layoutIndexOf(fSelectedItem);
                if (index < c - 1)
                {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index + 1));
                    repaint();
                }
            }
            else
            {
                if (c > 0)
                {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                    repaint();
                }
            }
        }

        public void selectLast()
        {
            int c = getComponentCount();
            if (c > 0)
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(c - 1));
                repaint();
            }
        }

        public void moveSelectedItemToLeft()
        {
            if (fSelectedItem == null)
            {
                return;
            }

            // Steps left over invisible placeholders. For example, with [A, hidden P, B] and B at
            // 2, index2 starts at 1, P is invisible so it becomes 0, and both the layout and the
            // working copy move 2 to 0.
            int index1 = layoutIndexOf(fSelectedItem);
            if (index1 > 0)
            {
                int index2 = index1 - 1;

                // Move leftwards to the first visible component.
                while (index2 > 0 && !getComponentAtLayoutIndex(index2).isVisible())
                {
                    index2--;
                }

                moveComponentNoEvent(index1, index2);
                ensureSelectionVisible();
                fUpdatedQuickAccessConfig.moveTool(index1, index2);
            }
        }

        public void moveSelectedItemToRight()
        {
            if (fSelectedItem == null)
            {
                return;
            }

            // Mirror of the left move: it steps over invisible items but stops at the last index.
            int index1 = layoutIndexOf(fSelectedItem);
            if (index1 < getComponentCount() - 1)
            {
                int index2 = index1 + 1;

                // Move rightwards to the last visible component.
                while (index2 < getComponentCount() - 1 && !getComponentAtLayoutIndex(index2).isVisible())
                {
                    index2++;
                }

                moveComponentNoEvent(index1, index2);
                ensureSelectionVisible();
                fUpdatedQuickAccessConfig.moveTool(index1, index2);
            }
        }

        public void moveSelectedItemToBegin()
        {
            if (fSelectedItem == null)
            {
                return;
            }

            int index = layoutIndexOf(fSelectedItem);
            if (index > 0)
            {
                moveComponentNoEvent(index, 0);
                ensureSelectionVisible();
                Tool tool = getTool(fSelectedItem);
                // Separators have no path, so the working copy moves them by index. Tools move by
                // path to the beginning.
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
                return;
            }

            int index = layoutIndexOf(fSelectedItem);
            int c = getComponentCount();

            if (index < c - 1)
            {
                moveComponentNoEvent(index, c - 1);
                ensureSelectionVisible();
                Tool tool = getTool(fSelectedItem);
                if (tool.isSeparator())
                {
                    // The separator's target is the last index of fTools, which counts separators
                    // and placeholders just as the layout does.
                    fUpdatedQuickAccessConfig.moveTool(index, fTools.size() - 1);
                }
                else
                {
                    fUpdatedQuickAccessConfig.moveTool(tool.iToolPath, QuickAccessConfiguration.Movement.TO_END);
                }
            }
        }

        public void addSeparator()
        {
            addSeparator(true, -1);
        }

        /**
         * Adds a separator item and its record. An index of -1 places it right after the
         * selection, so a selection at 2 puts it at 3, or at getIndexToAdd when nothing is
         * selected. update is true for user actions, which also insert into the working copy and
         * select it. createTools passes false because the configuration already has the separator.
         */
        private void addSeparator(boolean update, int index)
        {
            final ItemProxy separator = new ItemProxy(ComponentIcon.SEPARATOR.getIcon(), this);
            separator.setName("Separator"); //NON-NLS
            separator.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

            int i = index;
            if (i == -1)
            {
                i = (fSelectedItem == null) ? getIndexToAdd() : layoutIndexOf(fSelectedItem) + 1;
            }
            addToLayout(separator, i);

            Tool tool = new Tool();
            tool.iToolLabel = separator;
            fTools.add(tool);
            // A separator counts as an item, so the no-tools label is removed if it is showing.
            if (fNoTools.getParent() != null)
            {
                remove(fNoTools);
            }
            if (update)
            {
                fUpdatedQuickAccessConfig.insertSeparator(i);
                setSelectedItem(separator);
                updateRestoreDefaultAction();
                revalidate();
                repaint();
            }
        }

        public void removeSelectedItem()
        {
            if (fSelectedItem != null)
            {
                Tool tool = getTool(fSelectedItem);
                removeItem(tool);
            }
        }

        public boolean toggleLabelVisibility()
        {
            // Returns true only when the label is turned on. Hiding clears the text, and showing
            // restores it from the client property.
            boolean success = false;
            if (fSelectedItem != null)
            {
                Tool tool = getTool(fSelectedItem);
                if (((JLabel)fSelectedItem).getText().isEmpty())
                {
                    ((JLabel)fSelectedItem).setText(MJUtilities.exciseBracketMnemonic((String)fSelectedItem.getClientProperty(LABEL_PROPERTY_KEY)));
                    fUpdatedQuickAccessConfig.setLabelVisible(tool.iToolPath, true);
                    success = true;
                }
                else
                {
                    ((JLabel)fSelectedItem).setText("");
                    fUpdatedQuickAccessConfig.setLabelVisible(tool.iToolPath, false);
                }
            }
            return success;
        }

        /**
         * Removes the selected item, which must be the component of this tool, because the layout
         * index and the removal both use fSelectedItem. The tool's tree check boxes are cleared,
         * and the working copy drops it by layout index for a separator or by path for a tool.
         * Selection then moves to the next item, or to the last one, or to none.
         */
        private void removeItem(final Tool tool)
        {
            DefaultMutableTreeNode[] nodes = getCheckBox(tool.iToolPath);
            if (nodes != null && nodes.length > 0)
            {
                for (DefaultMutableTreeNode node : nodes)
                {
                    if (node instanceof DefaultCheckBoxNode)
                    {
                        ((Selectable) node).setSelectionState(SelectionState.NOT_SELECTED);
                        fCBTree.repaint();
                    }
                }
            }

            int selectedIndex = layoutIndexOf(fSelectedItem);
            if (tool.isSeparator())
            {
                fUpdatedQuickAccessConfig.removeTool(selectedIndex);
            }
            else
            {
                fUpdatedQuickAccessConfig.removeTool(tool.iToolPath);
            }
            ((JLabel)fSelectedItem).setText("");
            remove(fSelectedItem);

            int c = getComponentCount();
            // Keeps the same index when possible. For example, removing index 2 of 3 leaves 2
            // items, so index 1 is selected.
            if (selectedIndex >= c)
            {
                selectedIndex = c - 1;
            }
            if (selectedIndex < 0)
            {
                setSelectedItem(null);
            }
            else
            {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(selectedIndex));
            }
            // An empty bar shows the no-tools label again, after the selection has been cleared.
            if (c == 0)
            {
                add(fNoTools);
            }

            ((JLabel) tool.iToolLabel).setText("");
            fTools.remove(tool);
            revalidate();
            repaint();
        }

        public void restoreDefault()
        {
            // Same sequence as discardModifications, but built from the default configuration. The
            // action update at the end disables restore default.
            removeAll();
            updateTree(SelectionState.NOT_SELECTED);
            fTools.clear();

            // Once the working copy equals the default, updateRestoreDefaultAction disables the
            // action. createTools reads label visibility from it.
            fUpdatedQuickAccessConfig.updateFrom(fDefaultQuickAccessConfig);
            createTools(fDefaultQuickAccessConfig);
            updateTree(SelectionState.SELECTED);

            revalidate();
            repaint();
            updateRestoreDefaultAction();
            setSelectedItem(null);
        }

        /**
         * Sets the state on every check box node mapped to each record's path, then repaints once.
         * Separators map to no nodes.
         */
        private void updateTree(SelectionState selectionState)
        {
            for (Tool tool : fTools)
            {
                DefaultMutableTreeNode[] nodes = getCheckBox(tool.iToolPath);
                if (nodes != null && nodes.length > 0)
                {
                    for (DefaultMutableTreeNode node : nodes)
                    {
                        if (node instanceof DefaultCheckBoxNode)
                        {
                            ((Selectable) node).setSelectionState(selectionState);
                        }
                    }
                }
            }
            fCBTree.repaint();
        }
    }
}
