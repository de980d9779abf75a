package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * A bar of components in a row or a column; their layout index is their place in it. The user
 * drags an item to another place, and layout listeners hear of each such move. ItemProxy labels
 * stand for the items that an ItemAccess selects and edits.
 */
public class DTComponentBar extends MJPanel {
    /** Hears that the user moved a component of the bar. */
    public interface LayoutListener {
        void componentMoved(DTComponentBar componentBar, Component component, int fromIndex, int toIndex);
    }

    /** The selection and the edits of a bar's items, which its layout controller runs. */
    public interface ItemAccess {
        JComponent getSelectedItem();

        void setSelectedItem(JComponent item);

        void selectFirst();

        void selectPrevious();

        void selectNext();

        void selectLast();

        void moveSelectedItemToLeft();

        void moveSelectedItemToRight();

        void moveSelectedItemToBegin();

        void moveSelectedItemToEnd();

        void addSeparator();

        void removeSelectedItem();

        /** Shows or hides the selected item's label; true when it now shows. */
        boolean toggleLabelVisibility();

        void restoreDefault();
    }

    /**
     * A label standing for an item, with no text until one is set: a press selects it, a drag moves
     * it, and it shows selected.
     */
    public static class ItemProxy extends MJLabel {
        private final ItemAccess fAccess;

        public ItemProxy(Icon icon, ItemAccess access) {
            super("");
            setIcon(icon);
            fAccess = access;
            MouseInputAdapter mouse = new MouseInputAdapter() {
                public void mousePressed(MouseEvent e) {
                    fAccess.setSelectedItem(ItemProxy.this);
                    getParent().requestFocusInWindow();
                    getParent().repaint();
                }

                public void mouseDragged(MouseEvent e) {
                    if (getParent() instanceof DTComponentBar) {
                        ((DTComponentBar) getParent()).drag(ItemProxy.this,
                                SwingUtilities.convertPoint(ItemProxy.this, e.getPoint(), getParent()));
                    }
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (fAccess.getSelectedItem() == this) {
                g.setColor(UIManager.getColor("List.selectionBackground"));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            super.paintComponent(g);
        }
    }

    private final int fOrientation;
    private final List<LayoutListener> fLayoutListeners = new ArrayList<LayoutListener>();

    /** A bar in the orientation, SwingConstants.HORIZONTAL or VERTICAL. */
    public DTComponentBar(int orientation) {
        fOrientation = orientation;
        setLayout(new BoxLayout(this, orientation == SwingConstants.VERTICAL ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
    }

    public void addLayoutListener(LayoutListener listener) {
        fLayoutListeners.add(listener);
    }

    public Component getComponentAtLayoutIndex(int index) {
        return getComponent(index);
    }

    /** The component's layout index, or -1 when it is not in the bar. */
    public int layoutIndexOf(Component component) {
        for (int index = 0; index < getComponentCount(); index++) {
            if (getComponent(index) == component) {
                return index;
            }
        }
        return -1;
    }

    /** Adds the component at the layout index; -1 is the end. */
    public void addToLayout(Component component, int index) {
        add(component, index);
    }

    /** Moves the component at fromIndex to toIndex, telling no layout listener. */
    public void moveComponentNoEvent(int fromIndex, int toIndex) {
        setComponentZOrder(getComponent(fromIndex), toIndex);
        revalidate();
        repaint();
    }

    /** Moves the dragged component to the place of the component under the point. */
    private void drag(Component component, Point point) {
        int from = layoutIndexOf(component);
        int to = -1;
        for (int index = 0; index < getComponentCount() && to < 0; index++) {
            Rectangle bounds = getComponent(index).getBounds();
            boolean before = fOrientation == SwingConstants.VERTICAL ? point.y < bounds.y + bounds.height
                                                                     : point.x < bounds.x + bounds.width;
            if (before && getComponent(index).isVisible()) {
                to = index;
            }
        }
        if (to < 0) {
            to = getComponentCount() - 1;
        }
        if (from >= 0 && to != from) {
            moveComponentNoEvent(from, to);
            validate();
            for (LayoutListener listener : new ArrayList<LayoutListener>(fLayoutListeners)) {
                listener.componentMoved(this, component, from, to);
            }
        }
    }
}
