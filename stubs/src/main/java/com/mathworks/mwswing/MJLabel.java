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

    /** Sets the text; when forced, the label is laid out and painted again even if the text is the same. */
    public void setText(String text, boolean force) {
        String old = getText();
        super.setText(text);
        if (force && (old == null ? text == null : old.equals(text))) {
            revalidate();
            repaint();
        }
    }
}
