/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

/** Tooltips of a text component: the text shown where the mouse rests. */
public class ToolTipSupport {
    private final ExtEditorUI fExtEditorUI;
    private String fToolTipText;

    public ToolTipSupport(ExtEditorUI extEditorUI) {
        fExtEditorUI = extEditorUI;
    }

    public ExtEditorUI getExtEditorUI() {
        return fExtEditorUI;
    }

    public void setToolTipText(String text) {
        fToolTipText = text;
        if (fExtEditorUI.getComponent() != null) {
            fExtEditorUI.getComponent().setToolTipText(text);
        }
    }

    public String getToolTipText() {
        return fToolTipText;
    }
}
