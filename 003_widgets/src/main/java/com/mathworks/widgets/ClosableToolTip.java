package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;

/**
 * A balloon tooltip with a text and a close button. The close button hides the tip and marks its
 * data as closed by the user.
 */
public final class ClosableToolTip {
    private final BalloonToolTip fBalloon;

    private ClosableToolTip(final ClosableToolTipData data, Rectangle target, List<BalloonToolTip.ArrowDirection> directions) {
        final MJPanel content = new MJPanel(new BorderLayout(4, 0));
        content.setOpaque(false);
        content.add(new MJLabel(data.getText()), BorderLayout.CENTER);
        final MJButton close = new MJButton("x");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                data.setPreferenceSetToClose();
                cleanup();
            }
        });
        content.add(close, BorderLayout.EAST);
        fBalloon = new BalloonToolTip((Frame) null, content, directions, content.getPreferredSize(), target);
    }

    /** Shows the data's tip by the target rectangle, in screen coordinates, its arrow in the first direction that fits. */
    public static ClosableToolTip show(ClosableToolTipData data, Rectangle target, List<BalloonToolTip.ArrowDirection> directions) {
        final ClosableToolTip tip = new ClosableToolTip(data, target, directions);
        tip.fBalloon.show();
        return tip;
    }

    /** Hides the tip for good. */
    public void cleanup() {
        fBalloon.hide();
        fBalloon.getDialog().dispose();
    }

    public JDialog getDialog() {
        return fBalloon.getDialog();
    }

    public boolean containsScreenPoint(Point point) {
        return fBalloon.getBounds().contains(point);
    }
}
