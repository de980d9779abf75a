package com.mathworks.widgets.color;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Resources shared by the color picker, its swatch panel and its dialog, and the encoding of a
 * color as the action command of a swatch.
 */
final class ColorPickerUtils {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.color.resources.RES_ColorPicker");

    /** The icons a picker can show above its color. */
    enum Icon {
        FILL("fill"),
        FILL_DISABLED("fill_disabled"),
        LINE("line"),
        LINE_DISABLED("line_disabled"),
        TEXT("text"),
        TEXT_DISABLED("text_disabled");

        private final String fName;

        Icon(String name) {
            fName = name;
        }

        javax.swing.Icon getIcon() {
            return new ImageIcon(ColorPickerUtils.class.getResource("resources/" + fName + ".png"));
        }
    }

    private ColorPickerUtils() {
    }

    static ResourceBundle getBundle() {
        return BUNDLE;
    }

    /** "r,g,b", e.g. "255,0,0" for red; it starts with a digit, as the picker's listener expects. */
    static String colorToActionCommand(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /** The color that colorToActionCommand gave the command for. */
    static Color colorForActionCommand(String command) {
        String[] parts = command.split(",");
        return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    static String createToolTipText(Color color) {
        return MessageFormat.format(BUNDLE.getString("swatch.tooltip"), color.getRed(), color.getGreen(), color.getBlue());
    }
}
