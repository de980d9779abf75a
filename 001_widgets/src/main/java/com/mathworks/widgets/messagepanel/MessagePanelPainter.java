package com.mathworks.widgets.messagepanel;

import java.awt.Paint;

/** Says how a {@link MessagePanel} fills each marker and its summary square. */
public interface MessagePanelPainter {
    Paint getPaintForMessage(Object message);

    Paint getPaintForSummary(MessageModel model);
}
