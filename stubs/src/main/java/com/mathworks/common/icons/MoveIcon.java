/* Stand-in for the host's icon library: only the icons this program names. The images are not
 * available, so each icon is a blank 16x16 placeholder. */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum MoveIcon {
    MOVE_UP,
    MOVE_DOWN,
    MOVE_LEFT,
    MOVE_RIGHT,
    MOVE_TOP,
    MOVE_BOTTOM,
    MOVE_BEGIN,
    MOVE_END;

    private final ImageIcon fIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public ImageIcon getIcon() {
        return fIcon;
    }
}
