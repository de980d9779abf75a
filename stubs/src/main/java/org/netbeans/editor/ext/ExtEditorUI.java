/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;

/** The EditorUI with tooltip support. */
public class ExtEditorUI extends EditorUI {
    protected ToolTipSupport toolTipSupport;

    public ExtEditorUI() {
    }

    /** The completion of the component; none here. */
    public Completion getCompletion() {
        return null;
    }

    /** The tooltip support follows the mouse over the component. */
    @Override
    protected void installUI(JTextComponent c) {
        super.installUI(c);
        c.addMouseMotionListener(getToolTipSupport());
    }

    @Override
    protected void uninstallUI(JTextComponent c) {
        c.removeMouseMotionListener(getToolTipSupport());
        super.uninstallUI(c);
    }

    public ToolTipSupport getToolTipSupport() {
        if (toolTipSupport == null) {
            toolTipSupport = new ToolTipSupport(this);
        }
        return toolTipSupport;
    }
}
