/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/** A tab of the toolstrip: its sections side by side, each with its tools. */
public class ToolstripTab extends JPanel {
    private final String fTitle;

    public ToolstripTab(String name, String title) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 2));
        setName(name);
        fTitle = title;
    }

    public String getTitle() {
        return fTitle;
    }
}
