/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

/** Font and colors of a piece of text; null parts leave what is under them unchanged. */
public final class Coloring {
    public static final int FONT_MODE_APPLY_NAME = 1;
    public static final int FONT_MODE_APPLY_STYLE = 2;
    public static final int FONT_MODE_APPLY_SIZE = 4;
    public static final int FONT_MODE_DEFAULT = FONT_MODE_APPLY_NAME | FONT_MODE_APPLY_STYLE | FONT_MODE_APPLY_SIZE;

    private final Font fFont;
    private final int fFontMode;
    private final Color fForeColor;
    private final Color fBackColor;
    private final Color fUnderlineColor;
    private final Color fStrikeThroughColor;
    private final Color fWaveUnderlineColor;
    private final Color fTopBorderLineColor;

    public Coloring() {
        this(null, FONT_MODE_DEFAULT, null, null);
    }

    public Coloring(Font font, Color foreColor, Color backColor) {
        this(font, FONT_MODE_DEFAULT, foreColor, backColor);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor) {
        this(font, fontMode, foreColor, backColor, null, null, null, null);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor, Color underlineColor,
                    Color strikeThroughColor, Color waveUnderlineColor) {
        this(font, fontMode, foreColor, backColor, underlineColor, strikeThroughColor, waveUnderlineColor, null);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor, Color underlineColor,
                    Color strikeThroughColor, Color waveUnderlineColor, Color topBorderLineColor) {
        fFont = font;
        fFontMode = font == null ? FONT_MODE_DEFAULT : fontMode;
        fForeColor = foreColor;
        fBackColor = backColor;
        fUnderlineColor = underlineColor;
        fStrikeThroughColor = strikeThroughColor;
        fWaveUnderlineColor = waveUnderlineColor;
        fTopBorderLineColor = topBorderLineColor;
    }

    public Font getFont() {
        return fFont;
    }

    public int getFontMode() {
        return fFontMode;
    }

    public Color getForeColor() {
        return fForeColor;
    }

    public Color getBackColor() {
        return fBackColor;
    }

    public Color getUnderlineColor() {
        return fUnderlineColor;
    }

    public Color getStrikeThroughColor() {
        return fStrikeThroughColor;
    }

    public Color getWaveUnderlineColor() {
        return fWaveUnderlineColor;
    }

    public Color getTopBorderLineColor() {
        return fTopBorderLineColor;
    }

    /** Lays this coloring's set parts over the look of the fragment being drawn. */
    public void apply(DrawContext ctx) {
        if (fFont != null) {
            ctx.setFont(ctx.getFont() == null ? fFont : applyFont(ctx.getFont()));
        }
        if (fForeColor != null) {
            ctx.setForeColor(fForeColor);
        }
        if (fBackColor != null) {
            ctx.setBackColor(fBackColor);
        }
        if (fUnderlineColor != null) {
            ctx.setUnderlineColor(fUnderlineColor);
        }
        if (fStrikeThroughColor != null) {
            ctx.setStrikeThroughColor(fStrikeThroughColor);
        }
        if (fWaveUnderlineColor != null) {
            ctx.setWaveUnderlineColor(fWaveUnderlineColor);
        }
        if (fTopBorderLineColor != null) {
            ctx.setTopBorderLineColor(fTopBorderLineColor);
        }
    }

    /** This coloring laid over the given one: its set parts win. */
    public Coloring apply(Coloring c) {
        if (c == null) {
            return this;
        }
        Font font = c.fFont;
        if (fFont != null) {
            font = font == null ? fFont : applyFont(font);
        }
        return new Coloring(font, c.fFontMode, or(fForeColor, c.fForeColor), or(fBackColor, c.fBackColor),
                or(fUnderlineColor, c.fUnderlineColor), or(fStrikeThroughColor, c.fStrikeThroughColor),
                or(fWaveUnderlineColor, c.fWaveUnderlineColor), or(fTopBorderLineColor, c.fTopBorderLineColor));
    }

    private static Color or(Color a, Color b) {
        return a != null ? a : b;
    }

    private Font applyFont(Font under) {
        String name = (fFontMode & FONT_MODE_APPLY_NAME) != 0 ? fFont.getName() : under.getName();
        int style = (fFontMode & FONT_MODE_APPLY_STYLE) != 0 ? fFont.getStyle() : under.getStyle();
        int size = (fFontMode & FONT_MODE_APPLY_SIZE) != 0 ? fFont.getSize() : under.getSize();
        return new Font(name, style, size);
    }

    public static Coloring changeFont(Coloring c, Font newFont) {
        return c == null ? new Coloring(newFont, null, null) : new Coloring(newFont, c.fFontMode, c.fForeColor, c.fBackColor, c.fUnderlineColor, c.fStrikeThroughColor, c.fWaveUnderlineColor, c.fTopBorderLineColor);
    }

    public static Coloring changeForeColor(Coloring c, Color newForeColor) {
        return c == null ? new Coloring(null, newForeColor, null) : new Coloring(c.fFont, c.fFontMode, newForeColor, c.fBackColor, c.fUnderlineColor, c.fStrikeThroughColor, c.fWaveUnderlineColor, c.fTopBorderLineColor);
    }

    public static Coloring changeBackColor(Coloring c, Color newBackColor) {
        return c == null ? new Coloring(null, null, newBackColor) : new Coloring(c.fFont, c.fFontMode, c.fForeColor, newBackColor, c.fUnderlineColor, c.fStrikeThroughColor, c.fWaveUnderlineColor, c.fTopBorderLineColor);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Coloring)) {
            return false;
        }
        Coloring c = (Coloring) o;
        return java.util.Objects.equals(fFont, c.fFont) && fFontMode == c.fFontMode
                && java.util.Objects.equals(fForeColor, c.fForeColor) && java.util.Objects.equals(fBackColor, c.fBackColor)
                && java.util.Objects.equals(fWaveUnderlineColor, c.fWaveUnderlineColor)
                && java.util.Objects.equals(fTopBorderLineColor, c.fTopBorderLineColor);
    }

    public int hashCode() {
        return java.util.Objects.hash(fFont, fFontMode, fForeColor, fBackColor);
    }

    public String toString() {
        return "Coloring[font=" + fFont + ", fore=" + fForeColor + ", back=" + fBackColor + "]";
    }
}
