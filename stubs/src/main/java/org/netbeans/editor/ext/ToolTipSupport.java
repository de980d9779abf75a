/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Tooltips of a text component: the text shown where the mouse rests. */
public class ToolTipSupport extends MouseMotionAdapter {
    private final ExtEditorUI fExtEditorUI;
    private String fToolTipText;
    private MouseEvent fLastMouseEvent;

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

    /** The last mouse move over the component. */
    public MouseEvent getLastMouseEvent() {
        return fLastMouseEvent;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        fLastMouseEvent = e;
    }
}
