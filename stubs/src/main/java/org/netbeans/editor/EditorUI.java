/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.text.JTextComponent;

/** What the library keeps for one text component: its settings-driven look and its parts. */
public class EditorUI {
    private JTextComponent fComponent;

    public EditorUI() {
    }

    public JTextComponent getComponent() {
        return fComponent;
    }

    protected void installUI(JTextComponent c) {
        fComponent = c;
    }

    protected void uninstallUI(JTextComponent c) {
        fComponent = null;
    }
}
