package com.mathworks.widgets.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.Gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.Test;

/** A balloon beside a rectangle of the screen. */
public class BalloonToolTipTest {
    private static BalloonToolTip balloon(JLabel content, Rectangle around) throws Exception {
        return Gui.onEdt(() -> new BalloonToolTip((Frame) null, content, BalloonToolTip.EAST_WEST, new Dimension(120, 40), around));
    }

    @Test
    public void showsBesideTheRectangleAndGoesWithItsPopup() throws Exception {
        JLabel content = new JLabel("Variable might be unused");
        Rectangle around = new Rectangle(300, 300, 40, 20);
        BalloonToolTip tip = balloon(content, around);
        Gui.onEdt(() -> tip.show());
        JDialog dialog = tip.getDialog();
        assertTrue(dialog.isShowing());
        assertSame(content, tip.getContent());
        // Pointing east, the balloon starts at the rectangle's right edge.
        assertEquals(around.x + around.width, dialog.getX());
        assertTrue(dialog.getY() <= around.y + around.height / 2 && dialog.getY() + dialog.getHeight() >= around.y);

        // Closing the balloon's popup disposes of the dialog.
        Gui.onEdt(() -> tip.getBalloon().hide());
        Gui.flush();
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void turnsToTheNextDirectionWhereTheFirstLeavesTheScreen() throws Exception {
        Rectangle screen = WindowUtils.getVirtualScreenBounds();
        Rectangle around = new Rectangle(screen.x + screen.width - 30, 300, 20, 20);
        BalloonToolTip tip = balloon(new JLabel("tip"), around);
        Gui.onEdt(() -> tip.show());
        JDialog dialog = tip.getDialog();
        // Pointing west, the balloon ends at the rectangle's left edge.
        assertEquals(around.x, dialog.getX() + dialog.getWidth());

        Gui.onEdt(() -> tip.cleanup());
        assertFalse(dialog.isDisplayable());

        // Where no direction fits, the first is used, still beside the rectangle's right edge.
        Rectangle wide = new Rectangle(screen.x, 300, screen.width, 20);
        BalloonToolTip fallback = balloon(new JLabel("tip"), wide);
        assertEquals(wide.x + wide.width, fallback.getDialog().getX());
        Gui.onEdt(() -> fallback.cleanup());
    }
}
