/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.accessories;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/** The small bar of the tools the user wants at hand whatever tab shows. */
public class QuickAccessToolBar extends JPanel {
    public QuickAccessToolBar() {
        super(new FlowLayout(FlowLayout.LEFT, 1, 1));
    }
}
