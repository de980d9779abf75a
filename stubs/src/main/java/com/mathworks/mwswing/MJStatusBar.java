/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A strip at the bottom of a window that shows a message. */
public class MJStatusBar extends JPanel {
    private final JLabel fText = new JLabel(" ");

    public MJStatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        add(fText);
    }

    public void setText(String text) {
        fText.setText(text == null || text.isEmpty() ? " " : text);
    }

    public String getText() {
        return fText.getText().trim();
    }
}
