/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A strip below a text component that shows a message. */
public class StatusBar {
    private final EditorUI fEditorUI;
    private final JPanel fPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    private final JLabel fText = new JLabel(" ");

    public StatusBar(EditorUI editorUI) {
        fEditorUI = editorUI;
        fPanel.add(fText);
    }

    public EditorUI getEditorUI() {
        return fEditorUI;
    }

    public JPanel getPanel() {
        return fPanel;
    }

    public void setText(String text) {
        fText.setText(text == null || text.isEmpty() ? " " : text);
    }

    public String getText() {
        return fText.getText().trim();
    }
}
