/*
 * Builds, once in the constructor, a panel that stacks a looked-up label above the given file
 * combo box, after passing the popup customizer to that combo box; getPanel returns that same
 * panel on every call.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import javax.swing.JPanel;

/**
 * A widget for choosing a given settings file from a list.
 */
public class SettingsChooser
{
    private final FileComboBox fComboBox;
    private final JPanel fPanel;

    public SettingsChooser(FileComboBox comboBox, PopupMenuCustomizer popupCustomizer)
    {
        fComboBox = comboBox;
        fComboBox.setOptionalPopupMenuCustomizer(popupCustomizer);
        fPanel = layoutPanel();
    }

    public JPanel getPanel()
    {
        return fPanel;
    }

    private JPanel layoutPanel()
    {
        // One column that fills and grows with the panel; the rows are label, a 4dlu gap, then the
        // combo box, which is why the combo box goes in row 3.
        PanelBuilder builder = new PanelBuilder(new FormLayout("fill:p:grow",
                                                               "p 4dlu p"), new MJPanel());

        CellConstraints cc = new CellConstraints();
        builder.add(new MJLabel(WidgetUtils.lookup("label.activeSettings")), cc.xy(1, 1));
        builder.add(fComboBox.getComponent(), cc.xy(1, 3));
        return builder.getPanel();
    }
}
