/* Stand-in for the host's icon library: only the members this program calls. The images are not
 * available, so each icon is a blank placeholder of the size its name ends in (view_ts_24.png is
 * 24x24), else 16x16. */
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconEnumerationUtils {
    private static final Pattern SIZE = Pattern.compile("_(\\d+)\\.\\w+$");

    private IconEnumerationUtils() {
    }

    public static Icon getIcon(String name) {
        Matcher matcher = SIZE.matcher(name);
        int size = matcher.find() ? Integer.parseInt(matcher.group(1)) : 16;
        ImageIcon icon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
        icon.setDescription(name);
        return icon;
    }
}
