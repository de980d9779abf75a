/* Stand-in for the host's bean property editors: only the members this program calls. */
package com.mathworks.beans.editors;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;

/**
 * Lets the user pick a font: family, size and, when asked for, bold and italic. It starts on the
 * font it is given.
 */
public class FontPicker extends Panel {
    private static final int[] SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36, 48, 72};

    private final Choice fFamily = new Choice();
    private final Choice fSize = new Choice();
    private final Checkbox fBold = new Checkbox("Bold");
    private final Checkbox fItalic = new Checkbox("Italic");

    public FontPicker(Font font, boolean showStyles) {
        super(new FlowLayout(FlowLayout.LEFT));
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            fFamily.add(family);
        }
        if (!contains(fFamily, font.getFamily())) {
            fFamily.add(font.getFamily());
        }
        fFamily.select(font.getFamily());
        for (int size : SIZES) {
            fSize.add(Integer.toString(size));
        }
        if (!contains(fSize, Integer.toString(font.getSize()))) {
            fSize.add(Integer.toString(font.getSize()));
        }
        fSize.select(Integer.toString(font.getSize()));
        fBold.setState(font.isBold());
        fItalic.setState(font.isItalic());
        add(fFamily);
        add(fSize);
        if (showStyles) {
            add(fBold);
            add(fItalic);
        }
    }

    private static boolean contains(Choice choice, String item) {
        for (int i = 0; i < choice.getItemCount(); i++) {
            if (choice.getItem(i).equals(item)) {
                return true;
            }
        }
        return false;
    }

    public Font getSelectedFont() {
        int style = (fBold.getState() ? Font.BOLD : 0) | (fItalic.getState() ? Font.ITALIC : 0);
        return new Font(fFamily.getSelectedItem(), style, Integer.parseInt(fSize.getSelectedItem()));
    }

    /** Enables or disables the picker and all its controls. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
    }
}
