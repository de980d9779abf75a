package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * The look of the items that DropdownButton and PickerButton place in their menus as panel cells:
 * an icon and a label only, with no check mark or submenu arrow column. A cell is sized and laid
 * out on its own, as a button's label is, not in the columns a menu aligns its items in.
 */
public class PanelMenuItemUI extends BasicMenuItemUI {
    @Override
    protected void installDefaults() {
        super.installDefaults();
        checkIcon = null;
        arrowIcon = null;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return BasicGraphicsUtils.getPreferredButtonSize((JMenuItem) c, ((JMenuItem) c).getIconTextGap());
    }

    @Override
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
                                 Color foreground, int defaultTextIconGap) {
        final JMenuItem item = (JMenuItem) c;
        paintBackground(g, item, background);
        final Rectangle iconRect = new Rectangle();
        final Rectangle textRect = new Rectangle();
        g.setFont(item.getFont());
        final String text = SwingUtilities.layoutCompoundLabel(
                item, g.getFontMetrics(), item.getText(), item.getIcon(), item.getVerticalAlignment(),
                item.getHorizontalAlignment(), item.getVerticalTextPosition(), item.getHorizontalTextPosition(),
                SwingUtilities.calculateInnerArea(item, null), iconRect, textRect, item.getIconTextGap());
        final Icon icon = item.isEnabled() ? item.getIcon() : item.getDisabledIcon();
        if (icon != null) {
            icon.paintIcon(item, g, iconRect.x, iconRect.y);
        }
        if (text != null && !text.isEmpty()) {
            paintText(g, item, textRect, text);
        }
    }
}
