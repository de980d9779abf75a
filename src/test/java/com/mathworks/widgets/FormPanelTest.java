/*
 * Lays out a two-row FormPanel at a fixed 400 by 200 size and checks where its labels and controls
 * end up. The labels are found by their text, because FormPanel builds them from the strings given
 * to addRow.
 */
package com.mathworks.widgets;

import org.junit.Test;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormPanelTest {
    @Test
    public void stacksLabelAndControlRowsWithAlignedColumns() throws Exception {
        JTextField name = new JTextField(5);
        JTextField address = new JTextField(10);
        FormPanel panel = Gui.onEdt(() -> {
            FormPanel form = new FormPanel();
            form.addRow("Name:", name);
            form.addRow("Street address:", address, FormPanel.STRETCH_NONE);
            form.setSize(400, 200);
            // doLayout is called directly because the panel is never shown.
            form.doLayout();
            return form;
        });
        JLabel nameLabel = Gui.find(panel, JLabel.class).stream()
                .filter(l -> "Name:".equals(l.getText())).findFirst().get();
        JLabel addressLabel = Gui.find(panel, JLabel.class).stream()
                .filter(l -> "Street address:".equals(l.getText())).findFirst().get();
        Rectangle n = name.getBounds();
        Rectangle a = address.getBounds();

        // The controls share a column that starts right of the labels, one row below the other.
        assertEquals(n.x, a.x);
        assertTrue(n.x >= addressLabel.getX() + addressLabel.getWidth());
        assertEquals(0, n.y);
        // The second row's top is the first row's bottom plus DEFAULT_VERTICAL_SPACE.
        assertEquals(n.y + n.height + FormPanel.DEFAULT_VERTICAL_SPACE, a.y);
        // Labels are right-aligned; the first row stretches to the panel's width, the second not.
        assertEquals(nameLabel.getX() + nameLabel.getWidth(), addressLabel.getX() + addressLabel.getWidth());
        // The name field stretches to the panel's right edge at 400; the address field, added with
        // STRETCH_NONE, keeps its preferred width.
        assertEquals(400, n.x + n.width);
        assertEquals(address.getPreferredSize().width, a.width);
    }
}
