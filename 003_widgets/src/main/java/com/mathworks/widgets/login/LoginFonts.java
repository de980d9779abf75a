/*
 * Picks the login widgets' fonts once, at class load. The default is a scaled 13-point SansSerif.
 * On Windows with a Chinese, Japanese or Korean language it is the look-and-feel option-pane font
 * instead. The title font is a bold variant of whichever default was chosen.
 */
package com.mathworks.widgets.login;

import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Font;

import javax.swing.UIManager;

class LoginFonts {

    private static final Font SANS_SERIF_13 = new Font("SansSerif", Font.PLAIN, ResolutionUtils.scaleSize(13));
    private static final String WINDOWS_UIMANAGER_FONT_ENTRY = "OptionPane.font";
    /**
     * Must stay below SANS_SERIF_13, because static fields initialise in order and
     * getDefaultReadingFont would otherwise read it as null.
     */
    private static final Font DEFAULT_FONT = getDefaultReadingFont();
    private static final Font TITLE_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);

    private LoginFonts() {
    }

    static Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    static Font getTitleFont() {
        return TITLE_FONT;
    }

    private static Font getDefaultReadingFont() {
        return (PlatformInfo.isWindows() && LanguageUtils.isCJK()) ?
                getWindowsCJKDefaultFont() :
                SANS_SERIF_13;
    }

    private static Font getWindowsCJKDefaultFont() {
        assert PlatformInfo.isWindows() : "Should only be invoked on Windows";
        assert LanguageUtils.isCJK() : "Should only be invoked on Chinese, Japanese or Korean";
        // Bump an 11 point base font up to 12 before scaling
        final Font baseFont = UIManager.getFont(WINDOWS_UIMANAGER_FONT_ENTRY);
        // For example, an 11-point base is raised to 12 before scaling, while a 10-point base is
        // scaled as 10.
        return baseFont.deriveFont((float) ResolutionUtils.scaleSize(baseFont.getSize() == 11 ? 12 : baseFont.getSize()));
    }
}
