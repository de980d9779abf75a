/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A strip that scrolls its view along one direction with an arrow button at each end, shown only
 * while the view does not fit. The arrows scroll while pressed, or, with scrolling on mouse over,
 * while the pointer is on them.
 */
public class MJScrollStrip extends JPanel {
    private static final int STEP = 16;

    private final JViewport fViewport = new JViewport();
    private final BasicArrowButton fBack = new BasicArrowButton(SwingConstants.WEST);
    private final BasicArrowButton fAhead = new BasicArrowButton(SwingConstants.EAST);
    private int fOrientation;
    private boolean fScrollOnMouseOver;

    public MJScrollStrip(int orientation, JComponent view, boolean scrollOnMouseOver) {
        super(new BorderLayout());
        fScrollOnMouseOver = scrollOnMouseOver;
        fViewport.setView(view);
        add(fViewport, BorderLayout.CENTER);
        addScroller(fBack, -1);
        addScroller(fAhead, 1);
        setOrientation(orientation);
    }

    private void addScroller(final JButton arrow, final int direction) {
        final Timer timer = new Timer(60, e -> scroll(direction));
        arrow.setFocusable(false);
        arrow.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (fScrollOnMouseOver) {
                    timer.start();
                }
            }

            public void mouseExited(MouseEvent e) {
                timer.stop();
            }

            public void mousePressed(MouseEvent e) {
                scroll(direction);
                timer.start();
            }

            public void mouseReleased(MouseEvent e) {
                if (!fScrollOnMouseOver) {
                    timer.stop();
                }
            }
        });
    }

    public JViewport getViewport() {
        return fViewport;
    }

    public void setOrientation(int orientation) {
        fOrientation = orientation;
        boolean vertical = orientation == SwingConstants.VERTICAL;
        fBack.setDirection(vertical ? SwingConstants.NORTH : SwingConstants.WEST);
        fAhead.setDirection(vertical ? SwingConstants.SOUTH : SwingConstants.EAST);
        remove(fBack);
        remove(fAhead);
        add(fBack, vertical ? BorderLayout.NORTH : BorderLayout.WEST);
        add(fAhead, vertical ? BorderLayout.SOUTH : BorderLayout.EAST);
        revalidate();
    }

    public void setScrollOnMouseOver(boolean scrollOnMouseOver) {
        fScrollOnMouseOver = scrollOnMouseOver;
    }

    public void addViewportChangeListener(ChangeListener listener) {
        fViewport.addChangeListener(listener);
    }

    public void removeViewportChangeListener(ChangeListener listener) {
        fViewport.removeChangeListener(listener);
    }

    /** The part of the view that shows, in the view's coordinates. */
    public Rectangle getViewRect() {
        return fViewport.getViewRect();
    }

    /** Scrolls so that the component, which lies in the view, shows whole where it can. */
    public void ensureVisible(Component component) {
        Rectangle bounds = SwingUtilities.convertRectangle(component.getParent(), component.getBounds(),
                                                           fViewport.getView());
        Rectangle view = fViewport.getViewRect();
        Point position = fViewport.getViewPosition();
        if (fOrientation == SwingConstants.VERTICAL) {
            position.y = bounds.y < view.y ? bounds.y
                         : bounds.y + bounds.height > view.y + view.height ? bounds.y + bounds.height - view.height
                         : view.y;
        } else {
            position.x = bounds.x < view.x ? bounds.x
                         : bounds.x + bounds.width > view.x + view.width ? bounds.x + bounds.width - view.width
                         : view.x;
        }
        setViewPosition(position);
    }

    private void scroll(int direction) {
        Component view = fViewport.getView();
        Rectangle rect = fViewport.getViewRect();
        int axis = fOrientation == SwingConstants.VERTICAL ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
        int step = view instanceof Scrollable
                   ? ((Scrollable) view).getScrollableUnitIncrement(rect, axis, direction) : STEP * direction;
        Point position = fViewport.getViewPosition();
        if (axis == SwingConstants.VERTICAL) {
            position.y += direction < 0 ? -Math.abs(step) : Math.abs(step);
        } else {
            position.x += direction < 0 ? -Math.abs(step) : Math.abs(step);
        }
        setViewPosition(position);
    }

    private void setViewPosition(Point position) {
        Dimension viewSize = fViewport.getViewSize();
        Dimension extent = fViewport.getExtentSize();
        position.x = Math.max(0, Math.min(position.x, viewSize.width - extent.width));
        position.y = Math.max(0, Math.min(position.y, viewSize.height - extent.height));
        fViewport.setViewPosition(position);
    }

    @Override
    public void doLayout() {
        Dimension view = fViewport.getView().getPreferredSize();
        boolean fits = fOrientation == SwingConstants.VERTICAL ? view.height <= getHeight() : view.width <= getWidth();
        fBack.setVisible(!fits);
        fAhead.setVisible(!fits);
        super.doLayout();
    }

    @Override
    public Dimension getPreferredSize() {
        return fViewport.getView().getPreferredSize();
    }
}
