/* Stand-in for the host's icon library: only the icons this program names. The images are not
 * available, so each icon is a blank placeholder of the size its name gives (16x16 when it gives
 * none). */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum DialogIcon {
    WARNING_10x10(10),
    ERROR_10x10(10),
    WARNING_12x12(12),
    ERROR_12x12(12),
    WARNING(16),
    ERROR(16),
    WARNING_32x32(32),
    ERROR_32x32(32),
    WARNING_48x48(48),
    ERROR_48x48(48);

    private final ImageIcon fIcon;

    DialogIcon(int size) {
        fIcon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    public ImageIcon getIcon() {
        return fIcon;
    }
}
