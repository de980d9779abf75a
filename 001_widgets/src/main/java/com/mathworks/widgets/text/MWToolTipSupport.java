package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.ext.ToolTipSupport;

/** The tooltips of an MW editor. */
public class MWToolTipSupport extends ToolTipSupport {
    private BalloonToolTip fTip;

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

    /**
     * Shows the messages, one a line in each one's color, in a balloon below (else above) the
     * first one's range of the target. reuseShowingTip: a balloon that shows already takes the new
     * messages in place, else it is replaced.
     */
    public void makeTip(List<EditorMessage> messages, JTextComponent target, boolean reuseShowingTip) {
        JPanel content = new JPanel(new GridLayout(0, 1));
        for (EditorMessage message : messages) {
            MJLabel label = new MJLabel(message.getMessage());
            label.setForeground(message.getColor());
            content.add(label);
        }
        if (reuseShowingTip && fTip != null) {
            fTip.setNewContent(content);
            return;
        }
        cleanupTip();
        if (messages.isEmpty() || !target.isShowing()) {
            return;
        }
        Rectangle range;
        try {
            range = target.modelToView(messages.get(0).getStartPosition())
                    .union(target.modelToView(messages.get(0).getEndPosition()));
        } catch (BadLocationException e) {
            return;
        }
        Point at = range.getLocation();
        SwingUtilities.convertPointToScreen(at, target);
        fTip = new BalloonToolTip((Frame) null, content, BalloonToolTip.SOUTH_NORTH,
                content.getPreferredSize(), new Rectangle(at, range.getSize()));
        fTip.show();
    }

    /** Closes the balloon that makeTip shows, if any. */
    public void cleanupTip() {
        if (fTip != null) {
            fTip.cleanup();
            fTip = null;
        }
    }
}
