/*
 * A JLabel preset with the login default font. Its constructors chain so each adds text, component
 * name, accessible name, font or colour in turn.
 */
package com.mathworks.widgets.login;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

class LoginLabel extends JLabel {

    LoginLabel() {
        this(LoginFonts.getDefaultFont());
    }

    LoginLabel(final Font font) {
        // A null font falls back to the default instead of reaching setFont.
        setFont(font != null ? font : LoginFonts.getDefaultFont());
    }

    LoginLabel(final String text) {
        this();
        setText(text);
    }

    LoginLabel(final String text, final String name) {
        this(text);
        setName(name);
    }

    LoginLabel(final String text, final String name, final String accessibleName) {
        this(text, name);
        this.getAccessibleContext().setAccessibleName(accessibleName);
    }

    /**
     * Does not chain to the other constructors, so a null font here goes straight to setFont
     * without the fallback.
     */
    LoginLabel(final String text, final String name, final String accessibleName, final Font font) {
        setText(text);
        setName(name);
        this.getAccessibleContext().setAccessibleName(accessibleName);
        setFont(font);
    }

    LoginLabel(final String text, final String name, final String accessibleName, final Font font, final Color color) {
        this(text, name, accessibleName, font);
        setForeground(color);
    }
}
