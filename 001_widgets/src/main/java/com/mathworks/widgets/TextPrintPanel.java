package com.mathworks.widgets;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;

/** The print options of text, as the editor's print preferences store them. */
public class TextPrintPanel {
    private TextPrintPanel() {
    }

    /** Whether the options print the syntax in color. */
    public static boolean isColored(int printOptions) {
        return (printOptions & EditorPrefsAccessor.SYNTAX_COLOR) != 0;
    }

    /** Asks the print dialog for color or monochrome, as the options say; returns what it asked. */
    public static Chromaticity addChromaticityToPrintAttributeSet(int printOptions, PrintRequestAttributeSet attributes) {
        Chromaticity chromaticity = isColored(printOptions) ? Chromaticity.COLOR : Chromaticity.MONOCHROME;
        attributes.add(chromaticity);
        return chromaticity;
    }

    /**
     * When the print dialog's choice differs from what it was asked, stores the options under the
     * preference key with the syntax printed in color or in black and white, as chosen.
     */
    public static void updateColorPrintOptionPrefIfNeccessary(String prefKey, Chromaticity asked, Chromaticity chosen,
                                                             int printOptions) {
        if (chosen != null && chosen != asked) {
            int syntax = chosen == Chromaticity.COLOR ? EditorPrefsAccessor.SYNTAX_COLOR : EditorPrefsAccessor.SYNTAX_BW;
            Prefs.setIntegerPref(prefKey, (printOptions & ~EditorPrefsAccessor.SYNTAX_OPTIONS_MASK) | syntax);
        }
    }

    /** Whether the options print the syntax in black and white with styles (bold, italic). */
    public static boolean isStylized(int printOptions) {
        return (printOptions & EditorPrefsAccessor.SYNTAX_BW) != 0;
    }
}
