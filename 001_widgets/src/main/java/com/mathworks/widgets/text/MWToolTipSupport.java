package com.mathworks.widgets.text;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.ext.ToolTipSupport;

/** The tooltips of an MW editor. */
public class MWToolTipSupport extends ToolTipSupport {
    public MWToolTipSupport(MWEditorUI editorUI) {
        super(editorUI);
    }

    /** Shows the text as a tooltip at the caret, as asked for from the keyboard. */
    public void showToolTipFromKeyboard(String text) {
        JTextComponent c = getExtEditorUI().getComponent();
        setToolTipText(text);
        if (c == null || !c.isShowing()) {
            return;
        }
        try {
            Rectangle r = c.modelToView(c.getCaretPosition());
            if (r != null) {
                ToolTipManager.sharedInstance().mouseMoved(
                        new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, r.x, r.y + r.height, 0, false));
            }
        } catch (BadLocationException e) {
            // the caret lies in the document
        }
    }
}
