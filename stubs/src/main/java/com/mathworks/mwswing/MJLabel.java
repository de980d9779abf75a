/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JLabel;

public class MJLabel extends JLabel {
    public MJLabel() {
    }

    public MJLabel(String text) {
        super(text);
    }

    public MJLabel(Icon icon) {
        super(icon);
    }

    /** Sets the text; unless html is set, text that begins with <html> shows as it is written. */
    public void setText(String text, boolean html) {
        putClientProperty("html.disable", html ? null : Boolean.TRUE);
        super.setText(text);
    }
}
