package com.mathworks.widgets.grouptable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;

/** How a row's text and icon are colored: as usual, or dimmed like disabled ones. */
public enum ColorStyle {
    NORMAL,
    DIMMED;

    public Color getForegroundColor(JTable table) {
        final Color dimmed = UIManager.getColor("textInactiveText");
        return this == DIMMED && dimmed != null ? dimmed : table.getForeground();
    }

    public Icon getIcon(Component component, Icon icon) {
        if (this == NORMAL || icon == null) {
            return icon;
        }
        final Icon disabled = UIManager.getLookAndFeel().getDisabledIcon((javax.swing.JComponent) null, icon);
        return disabled != null ? disabled : icon;
    }
}
