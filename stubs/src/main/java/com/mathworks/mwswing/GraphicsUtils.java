/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

public final class GraphicsUtils {
    private GraphicsUtils() {
    }

    /** The desktop's text antialiasing settings, or null where the desktop gives none. */
    public static RenderingHints getAntialiasingRenderingHints() {
        Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        return hints instanceof Map ? new RenderingHints((Map<RenderingHints.Key, ?>) hints) : null;
    }
}
