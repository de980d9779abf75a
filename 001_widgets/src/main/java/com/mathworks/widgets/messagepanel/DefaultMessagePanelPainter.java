package com.mathworks.widgets.messagepanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

/**
 * Orange markers; the summary square is orange while there are messages and green when there are
 * none, each fading in from white across the square.
 */
public class DefaultMessagePanelPainter implements MessagePanelPainter {
    private static final Color MESSAGE_COLOR = new Color(255, 153, 0);

    public static final Paint MESSAGES_PAINT = new GradientPaint(0, 0, Color.WHITE,
            MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH, MESSAGE_COLOR);
    public static final Paint NO_MESSAGES_PAINT = new GradientPaint(0, 0, Color.WHITE,
            MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH, new Color(0, 180, 0));

    public Paint getPaintForMessage(Object message) {
        return MESSAGE_COLOR;
    }

    public Paint getPaintForSummary(MessageModel model) {
        return model.getMessageCount() == 0 ? NO_MESSAGES_PAINT : MESSAGES_PAINT;
    }
}
