/*
 * Replacement for a part of JIDE's commercial tooltip library (com.jidesoft.tooltip) that jide-oss
 * lacks: only the members this program calls, on plain Swing and jide-oss's JidePopup.
 */
package com.jidesoft.tooltip;

import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A balloon around a content component: the balloon shape's outline filled with the background and
 * drawn in gray, the content laid out inside the shape's insets. {@link #show} puts it in a popup
 * whose arrow points at a spot of an owner component.
 */
public class BalloonTip extends JComponent {
    private static final Color OUTLINE = new Color(128, 128, 128);

    private final Component fContent;
    private BalloonShape fShape;
    private JidePopup fPopup;

    public BalloonTip(Component content) {
        fContent = content;
        setLayout(null);
        add(content);
    }

    public Component getContent() {
        return fContent;
    }

    public void setBalloonShape(BalloonShape shape) {
        fShape = shape;
        revalidate();
    }

    public BalloonShape getBalloonShape() {
        return fShape;
    }

    /** This replacement draws no shadow, which is what a null style asks for. */
    public void setShadowStyle(Object style) {
    }

    /** The content's preferred size and the shape's insets around it. */
    public Dimension getBalloonPreferredSize() {
        Dimension content = fContent.getPreferredSize();
        Insets insets = fShape.getInsets(content);
        return new Dimension(content.width + insets.left + insets.right, content.height + insets.top + insets.bottom);
    }

    @Override
    public Dimension getPreferredSize() {
        return getBalloonPreferredSize();
    }

    @Override
    public void doLayout() {
        Insets insets = fShape.getInsets(fContent.getPreferredSize());
        fContent.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape outline = fShape.createOutline(getSize(), fContent.getSize());
        g2.setColor(getBackground());
        g2.fill(outline);
        g2.setColor(OUTLINE);
        g2.draw(outline);
        g2.dispose();
    }

    /** Shows the balloon in a popup, placed so that its hot spot is at (x, y) of the owner. */
    public void show(Component owner, int x, int y) {
        hide();
        fPopup = new JidePopup();
        fPopup.setOwner(owner);
        fPopup.getContentPane().setLayout(new BorderLayout());
        fPopup.getContentPane().add(this);
        customizePopup(fPopup);
        Point hotSpot = fShape.getHotSpot(getBalloonPreferredSize());
        Point corner = new Point(x - hotSpot.x, y - hotSpot.y);
        SwingUtilities.convertPointToScreen(corner, owner);
        fPopup.showPopup(corner.x, corner.y, owner);
    }

    @Override
    public void hide() {
        if (fPopup != null) {
            JidePopup popup = fPopup;
            fPopup = null;
            popup.hidePopupImmediately();
        }
    }

    /**
     * Sets up the popup before it shows; the balloon itself is its only frame. The popup lies in
     * the owner's window, whose background shows around the balloon's outline.
     */
    protected void customizePopup(JidePopup popup) {
        popup.setPopupType(JidePopup.LIGHT_WEIGHT_POPUP);
        popup.setPopupBorder(BorderFactory.createEmptyBorder());
        popup.setOpaque(false);
        popup.setBackground(new Color(0, 0, 0, 0));
    }
}
