/*
 * Draws a round, anti-aliased bullet of a fixed odd size. It is shaded by a diagonal gradient from
 * white at the top-left to the given color at the bottom-right, with a translucent grey rim. The
 * size comes from the caller or from the tooltip font.
 */
package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A simple "ball"-like icon for bullets.
 *
 */
public class BulletIcon implements Icon
{
    private static final Color BORDER_COLOR = new Color(128, 128, 128, 192);
    private final int fSize;
    private final Color fColor;

    private static int getDefaultSize()
    {
        int size = UIManager.getFont("ToolTip.font").getSize();
        // Rounds an even font size down to the next odd number, so the constructor check passes:
        // 12 gives 12 - (11 % 2) = 11, while 13 gives 13 - 0 = 13.
        return size - ((size - 1) % 2);
    }

    public BulletIcon(Color color)
    {
        this(getDefaultSize(), color);
    }

    public BulletIcon(int size, Color color)
    {
        // Only odd sizes pass; a negative odd size such as -3 is also rejected because -3 % 2 is
        // -1 in Java.
        if ((size % 2) != 1) {
            throw new IllegalArgumentException("The bullet's size must be an odd number");
        }
        fSize = size;
        fColor = color;
    }
    
    public int getIconHeight()
    {
        return fSize;
    }

    public int getIconWidth()
    {
        return fSize;
    }

    public void paintIcon(Component c, Graphics graphics, int x, int y)
    {
        // Works on a copy of the graphics so the hint and paint changes stay off the caller's
        // context; the copy is released at the end.
        Graphics2D g2 = (Graphics2D)graphics.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(new GradientPaint(x, y, Color.WHITE, x + fSize, y + fSize, fColor));
        g2.fillOval(x, y, fSize, fSize);
        g2.setColor(BORDER_COLOR);
        // The outline uses size - 1 because drawOval covers one pixel more than its width and
        // height, which keeps the rim inside the icon bounds.
        g2.drawOval(x, y, fSize - 1, fSize - 1);
        g2.dispose();
    }
}
