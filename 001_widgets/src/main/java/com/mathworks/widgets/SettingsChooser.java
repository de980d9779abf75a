package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import javax.swing.JPanel;

/**
 * A panel to manage setting selection and display of a settings panel.
 */
public class SettingsChooser {

    private final FileComboBox fComboBox;
    private final JPanel fPanel;

    /**
     * Constructs a SettingsChooser.
     * 
     * @param combo the FileComboBox to use
     * @param histRestore the action to restore default settings
     */ 
    public SettingsChooser(FileComboBox combo, MJAbstractAction histRestore){
        fComboBox = combo;
        // fComboBox must be assigned first because layoutPanel reads it.
        fPanel = layoutPanel(histRestore);
    }

    /**
     * Get the JPanel contains combo to choose settings
     * @return the JPanel contains combo to choose settings
     */
    public JPanel getPanel(){
        return fPanel;
    }

    private JPanel layoutPanel(MJAbstractAction histRestore){
        // A single column filling the width: label row, a 4dlu gap, then the combo row.
        PanelBuilder selPanel = new PanelBuilder(new FormLayout("fill:p:grow",
                                                 "p 4dlu p"), new MJPanel());
        CellConstraints cc = new CellConstraints();

        selPanel.add(new MJLabel(WidgetUtils.lookup("label.activeSettings")), cc.xy(1,1));
        MJButton histRestoreButton = new MJButton(histRestore);
        // The fixed name lets the button be found by component name.
        histRestoreButton.setName("RestoreDefaultsButton");

        // The restore button is placed by the combo box itself rather than by this layout, and
        // before its component is added to the panel.
        fComboBox.addToPanel(histRestoreButton);

        selPanel.add(fComboBox.getComponent(), cc.xy(1,3));
        return selPanel.getPanel();
    }
}
