/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.components.popups;

import com.mathworks.toolstrip.accessories.TSContextMenuContributor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;

/**
 * The list a drop-down tool shows. Clicking an item runs its action; a check box item also turns
 * its check over.
 */
public class PopupList extends JList<ListItem> {
    public PopupList(DefaultListModel<ListItem> model) {
        super(model);
        setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean selected, boolean focus) {
                ListItem item = (ListItem) value;
                String text = item.toString();
                if (Boolean.TRUE.equals(item.getAttribute(ListItem.HAS_CHECKBOX))) {
                    text = (Boolean.TRUE.equals(item.getAttribute(ListItem.CHECKVALUE_STATE)) ? "\u2611 " : "\u2610 ") + text;
                }
                super.getListCellRendererComponent(list, text, index, selected, focus);
                setIcon(item.getIcon());
                return this;
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (showContextMenu(e) || index < 0) {
                    return;
                }
                choose(index);
            }
        });
    }

    /** On the popup trigger, the context menu that the item's action's contributor fills. */
    private boolean showContextMenu(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (!e.isPopupTrigger() || index < 0 || getModel().getElementAt(index).getAction() == null) {
            return e.isPopupTrigger();
        }
        Object contributor = getModel().getElementAt(index).getAction().getValue(TSContextMenuContributor.KEY);
        if (contributor instanceof TSContextMenuContributor) {
            JPopupMenu menu = new JPopupMenu();
            ((TSContextMenuContributor) contributor).contributeToToolsripContextMenu(menu, e);
            menu.show(this, e.getX(), e.getY());
        }
        return true;
    }

    /** Runs the item at the index as a click on it would. */
    public void choose(int index) {
        ListItem item = getModel().getElementAt(index);
        if (Boolean.TRUE.equals(item.getAttribute(ListItem.HAS_CHECKBOX))) {
            item.setAttribute(ListItem.CHECKVALUE_STATE, !Boolean.TRUE.equals(item.getAttribute(ListItem.CHECKVALUE_STATE)));
            repaint();
        }
        if (item.getAction() != null && item.getAction().isEnabled()) {
            item.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, item.getName()));
        }
    }
}
