/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.Toolstrip;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Collapses or expands the toolstrip. It is selected while the toolstrip is expanded, or, made
 * with selectedWhenExpanded false, while it is collapsed.
 */
public class CollapseToolstripAction extends AbstractAction {
    private final Toolstrip fToolstrip;
    private final boolean fSelectedWhenExpanded;

    public CollapseToolstripAction(Toolstrip toolstrip, boolean selectedWhenExpanded) {
        fToolstrip = toolstrip;
        fSelectedWhenExpanded = selectedWhenExpanded;
        toolstrip.addPropertyChangeListener("collapsed", e -> update());
        update();
    }

    private void update() {
        putValue(SELECTED_KEY, fToolstrip.isCollapsed() != fSelectedWhenExpanded);
    }

    public void actionPerformed(ActionEvent e) {
        fToolstrip.setCollapsed(!fToolstrip.isCollapsed());
    }
}
