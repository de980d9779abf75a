/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/** Helpers of the extended editor UI. */
public class ExtUtilities {
    private ExtUtilities() {
    }

    public static ExtEditorUI getExtEditorUI(JTextComponent target) {
        EditorUI ui = Utilities.getEditorUI(target);
        return ui instanceof ExtEditorUI ? (ExtEditorUI) ui : null;
    }

    /** The component's completion, or null: no kit here provides one. */
    public static Completion getCompletion(JTextComponent target) {
        ExtEditorUI ui = getExtEditorUI(target);
        return ui == null ? null : ui.getCompletion();
    }
}
