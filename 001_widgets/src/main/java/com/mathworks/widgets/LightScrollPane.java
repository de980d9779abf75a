package com.mathworks.widgets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/** A scroll pane with no border that shows its parent's background around the view, for tips. */
public class LightScrollPane extends JScrollPane {
    public LightScrollPane(JComponent view) {
        super(view);
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        getViewport().setOpaque(false);
    }
}
