/* Stand-in for the host's check box tree: only the members this program calls. */
package com.mathworks.mwswing.checkboxtree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree whose {@link Selectable} nodes show a check box before the cell that the tree's renderer
 * draws. A click on the box, or the space bar on the selected row, ticks or clears it, unless the
 * tree is read-only; check box listeners hear of it.
 */
public class CheckBoxTree extends JTree {
    private final JCheckBox fBox = new JCheckBox();
    private final JPanel fCell = new JPanel(new BorderLayout());
    private boolean fShowDefaultIcons = true;
    private boolean fCellViewerEnabled;
    private boolean fReadOnly;
    private final List<CheckBoxTreeListener> fCheckBoxListeners = new ArrayList<CheckBoxTreeListener>();

    public CheckBoxTree(TreeModel model, boolean readOnly) {
        this(model);
        fReadOnly = readOnly;
    }

    public CheckBoxTree(TreeModel model) {
        super(model);
        fBox.setOpaque(false);
        fCell.setOpaque(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = getRowForLocation(e.getX(), e.getY());
                Rectangle bounds = getRowBounds(row);
                if (row >= 0 && e.getX() < bounds.x + fBox.getPreferredSize().width) {
                    toggle(getPathForRow(row));
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null) {
                    toggle(getSelectionPath());
                }
            }
        });
    }

    private void toggle(TreePath path) {
        Object node = path.getLastPathComponent();
        if (node instanceof Selectable && !fReadOnly) {
            Selectable selectable = (Selectable) node;
            selectable.setSelectionState(selectable.getSelectionState() == SelectionState.SELECTED
                                         ? SelectionState.NOT_SELECTED : SelectionState.SELECTED);
            repaint();
            for (CheckBoxTreeListener listener : new ArrayList<CheckBoxTreeListener>(fCheckBoxListeners)) {
                listener.itemsChanged(Collections.singleton(node));
            }
        }
    }

    public void setReadOnly(boolean readOnly) {
        fReadOnly = readOnly;
    }

    public void addCheckBoxListener(CheckBoxTreeListener listener) {
        fCheckBoxListeners.add(listener);
    }

    /** The renderer draws each cell; Selectable nodes get their check box before it. */
    @Override
    public void setCellRenderer(final TreeCellRenderer renderer) {
        super.setCellRenderer(new TreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                Component cell = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                                                                       hasFocus);
                if (!fShowDefaultIcons && cell instanceof JLabel) {
                    ((JLabel) cell).setIcon(null);
                }
                // The super constructor measures rows before the box exists.
                if (!(value instanceof Selectable) || fBox == null) {
                    return cell;
                }
                fBox.setSelected(((Selectable) value).getSelectionState() == SelectionState.SELECTED);
                fCell.removeAll();
                fCell.add(fBox, BorderLayout.WEST);
                fCell.add(cell, BorderLayout.CENTER);
                return fCell;
            }
        });
    }

    /** Whether cells show the look and feel's folder and leaf icons. */
    public void setShowDefaultIcons(boolean show) {
        fShowDefaultIcons = show;
        repaint();
    }

    /** With the cell viewer on, a row cut off at the tree's edge shows its whole text as a tool tip. */
    public void setCellViewerEnabled(boolean enabled) {
        fCellViewerEnabled = enabled;
        if (enabled) {
            ToolTipManager.sharedInstance().registerComponent(this);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int row = getRowForLocation(event.getX(), event.getY());
        if (fCellViewerEnabled && row >= 0) {
            Rectangle bounds = getRowBounds(row);
            if (bounds.x + bounds.width > getVisibleRect().x + getVisibleRect().width) {
                return getPathForRow(row).getLastPathComponent().toString();
            }
        }
        return super.getToolTipText(event);
    }
}
