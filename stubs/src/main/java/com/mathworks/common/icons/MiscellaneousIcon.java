/* Stand-in for the host's icon library: only the icons this program names. The images are not
 * available, so each icon is a blank placeholder of the size its name gives. */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum MiscellaneousIcon {
    DROP_DOWN_ARROW_5x3(5, 3),
    DROP_DOWN_ARROW_HIGH_CONTRAST_5x3(5, 3),
    DROP_DOWN_ARROW_DISABLED_5x3(5, 3),
    DROP_DOWN_ARROW_9x6(9, 6),
    DROP_DOWN_ARROW_HOVER_9x6(9, 6),
    DROP_DOWN_ARROW_DISABLED_9x6(9, 6),
    CANCEL_15x15(15, 15),
    CANCEL_HOVER_15x15(15, 15),
    CANCEL_DISABLED_15x15(15, 15),
    MAGNIFYING_GLASS_BLUE(15, 15),
    MAGNIFYING_GLASS_BLUE_DISABLED(15, 15);

    private final ImageIcon fIcon;

    MiscellaneousIcon(int width, int height) {
        fIcon = new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public ImageIcon getIcon() {
        return fIcon;
    }
}
