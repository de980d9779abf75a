package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Helpers of the desktop's drawing.
 */
final class DTUtilities {
    private DTUtilities() {
    }

    /**
     * The icon as it should show on the desktop's background: itself, or in high contrast its
     * shape in black or white, whichever stands out against the control color.
     */
    static Icon createContrastingIcon(Icon icon) {
        if (!MJUtilities.isHighContrast()) {
            return icon;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        int rgb = ColorUtils.getBlackOrWhiteContrasting(UIManager.getColor("control")).getRGB() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, (image.getRGB(x, y) & 0xFF000000) | rgb);
            }
        }
        return new ImageIcon(image);
    }
}
