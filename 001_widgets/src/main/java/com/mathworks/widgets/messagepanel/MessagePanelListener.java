package com.mathworks.widgets.messagepanel;

/** Told of clicks on a {@link MessagePanel}. */
public interface MessagePanelListener {
    /** A marker was clicked; the message is the model's message under it. */
    void messageClicked(Object message);

    /** The summary square was clicked; forward is false when Shift was held. */
    void summarySquareClicked(boolean forward);
}
