/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The small bar of the tools the user wants at hand whatever tab shows. Made with a quick access
 * configuration, it shows that configuration's tools in their order, made by their tool sets, and
 * follows each change of it; a tool whose label is hidden shows its text as a tool tip, unless it
 * has no icon to show instead. It grows at its right end.
 */
public class QuickAccessToolBar extends JPanel {
    private QuickAccessConfiguration fConfiguration;
    private TSToolSet[] fToolSets;

    public QuickAccessToolBar() {
        super(new FlowLayout(FlowLayout.LEFT, 1, 1));
    }

    /** The host's part: the bar of the configuration's tools, which the tool sets make. */
    public QuickAccessToolBar(QuickAccessConfiguration configuration, TSToolSet... toolSets) {
        this();
        fConfiguration = configuration;
        fToolSets = toolSets;
        configuration.addListener(event -> showTools());
        showTools();
    }

    /** The end at which added tools appear, a SwingConstants side. */
    public int getGrowthEnd() {
        return SwingConstants.RIGHT;
    }

    private void showTools() {
        removeAll();
        for (QuickAccessConfiguration.Tool tool : fConfiguration.getTools()) {
            if (tool.isSeparator()) {
                JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
                separator.setPreferredSize(new Dimension(5, 20));
                add(separator);
                continue;
            }
            TSToolPath path = tool.getPath();
            for (TSToolSet toolSet : fToolSets) {
                if (toolSet.getContents().getName().equals(path.getToolSetName())
                        && toolSet.getContents().getTool(path.getToolName()) != null) {
                    JComponent component = toolSet.createComponent(path.getToolName(),
                                                                   TSToolSet.ToolLocation.QUICK_ACCESS_BAR);
                    if (!tool.isLabelVisible() && component instanceof AbstractButton
                            && ((AbstractButton) component).getIcon() != null) {
                        component.setToolTipText(((AbstractButton) component).getText());
                        ((AbstractButton) component).setText("");
                    }
                    add(component);
                    break;
                }
            }
        }
        revalidate();
        repaint();
    }
}
