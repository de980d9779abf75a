package com.mathworks.widgets.tooltip;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/** The look and feel's tooltip colours and fonts, for components that show tip content. */
public final class TooltipUtils {
    private TooltipUtils() {
    }

    public static Color getTooltipBackground() {
        return UIManager.getColor("ToolTip.background");
    }

    public static Color getTooltipFontColor() {
        return UIManager.getColor("ToolTip.foreground");
    }

    public static Font getToolTipFont() {
        return UIManager.getFont("ToolTip.font");
    }

    /** The font of HTML tip text: the tooltip font. */
    public static Font getTooltipHtmlFont() {
        return getToolTipFont();
    }
}
