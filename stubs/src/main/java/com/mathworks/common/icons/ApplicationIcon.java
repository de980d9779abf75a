/* Stand-in for the host's icon library: only the icons this program names. The images are not
 * available, so each icon is a blank placeholder of the size its name gives (16x16 when it gives
 * none). */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum ApplicationIcon {
    MATLAB(16),
    MATLAB_32x32(32),
    MATLAB_48x48(48);

    private final ImageIcon fIcon;

    ApplicationIcon(int size) {
        fIcon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    public ImageIcon getIcon() {
        return fIcon;
    }
}
