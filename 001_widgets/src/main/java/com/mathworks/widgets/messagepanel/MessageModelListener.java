package com.mathworks.widgets.messagepanel;

/** Told when a {@link MessageModel} has new messages. */
public interface MessageModelListener {
    void messagesUpdated();
}
