package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The tooltips of the M editor: those of the MW editor, and the code analyzer's tip for the
 * messages at the caret, whose fix can be applied from the keyboard while it shows.
 */
public class MToolTipSupport extends MWToolTipSupport {
    private static final MLintTip.MLintTipStrategy AT_CURSOR = new MLintTip.MLintTipStrategy() {
        public String formatMessage(MLint.Message message, String pattern) {
            return pattern;
        }

        public List<BalloonToolTip.ArrowDirection> getPossiblePositions() {
            return BalloonToolTip.SOUTH_NORTH;
        }
    };

    private MLintTip fTip;

    public MToolTipSupport(MWEditorUI editorUI) {
        super(editorUI);
    }

    /** Shows the tip of the messages below the caret of the target, a syntax text pane, in place of any other. */
    public void makeTipAtCursor(List<MLint.Message> messages, JTextComponent target) {
        hideTip();
        Rectangle caret;
        try {
            caret = target.modelToView(target.getCaretPosition());
        } catch (BadLocationException e) {
            return;
        }
        Point at = caret.getLocation();
        SwingUtilities.convertPointToScreen(at, target);
        fTip = new MLintTip(AT_CURSOR, (STPBaseInterface) target, messages, new Rectangle(at, caret.getSize())) {
            @Override
            public void cleanup() {
                super.cleanup();
                if (fTip == this) {
                    fTip = null;
                }
            }
        };
        fTip.show();
    }

    public boolean isTipVisible() {
        return fTip != null;
    }

    /** Applies the fix of the tip's (first fixable) message and closes the tip. */
    public void autoFixAtTip() {
        if (fTip != null) {
            fTip.applyAutoFix();
            hideTip();
        }
    }

    private void hideTip() {
        if (fTip != null) {
            MLintTip tip = fTip;
            fTip = null;
            tip.cleanup();
        }
    }
}
