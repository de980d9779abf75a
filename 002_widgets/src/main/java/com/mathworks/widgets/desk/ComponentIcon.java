package com.mathworks.widgets.desk;

import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Small pictures of kinds of controls, drawn for the tool bar items that have no icon of their own.
 */
enum ComponentIcon {
    RADIO_BUTTON,
    CHECK_BOX,
    COMBO_BOX,
    TEXT_FIELD,
    SEPARATOR;

    /** The picture at 16 pixels high, scaled for the screen. */
    ImageIcon getIcon() {
        return getIcon(ResolutionUtils.scaleSize(16));
    }

    /** The picture, size pixels high: a separator is a quarter as wide, the others square. */
    ImageIcon getIcon(int size) {
        int width = this == SEPARATOR ? Math.max(2, size / 4) : size;
        BufferedImage image = new BufferedImage(width, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.DARK_GRAY);
        int margin = size / 8;
        int box = size - 2 * margin - 1;
        switch (this) {
            case RADIO_BUTTON:
                g.drawOval(margin, margin, box, box);
                g.fillOval(size / 2 - box / 4, size / 2 - box / 4, box / 2, box / 2);
                break;
            case CHECK_BOX:
                g.drawRect(margin, margin, box, box);
                g.drawPolyline(new int[]{margin + box / 4, margin + box / 2, margin + box * 3 / 4},
                               new int[]{margin + box / 2, margin + box * 3 / 4, margin + box / 4}, 3);
                break;
            case COMBO_BOX:
                g.drawRect(0, size / 4, size - 1, size / 2);
                g.fillPolygon(new int[]{size * 5 / 8, size - 2, size * 13 / 16},
                              new int[]{size * 7 / 16, size * 7 / 16, size * 5 / 8}, 3);
                break;
            case TEXT_FIELD:
                g.drawRect(0, size / 4, size - 1, size / 2);
                g.drawLine(size / 4, size * 3 / 8, size / 4, size * 5 / 8);
                break;
            default:
                g.drawLine(width / 2, 0, width / 2, size - 1);
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
