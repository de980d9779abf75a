/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.plaf.basic.BasicTextUI;

/** The UI of a text component on a BaseKit; it holds the kit's EditorUI. */
public class BaseTextUI extends BasicTextUI {
    private final EditorUI fEditorUI;

    public BaseTextUI(EditorUI editorUI) {
        fEditorUI = editorUI;
    }

    public EditorUI getEditorUI() {
        return fEditorUI;
    }

    protected String getPropertyPrefix() {
        return "EditorPane";
    }
}
