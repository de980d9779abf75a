package com.mathworks.widgets.text;

import java.awt.Color;

import org.netbeans.editor.Coloring;

/** Colorings that draw layers paint text in. */
public final class ColoringFactory {
    private ColoringFactory() {
    }

    /** The text's own font and color on a background of the given color. */
    public static Coloring createTextHighlight(Color color) {
        return new Coloring(null, null, color);
    }
}
