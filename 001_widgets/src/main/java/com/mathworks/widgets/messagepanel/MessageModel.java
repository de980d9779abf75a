package com.mathworks.widgets.messagepanel;

/**
 * The messages a {@link MessagePanel} shows: each at an index, with a line in a document of
 * {@link #getLineCount()} lines, a text and a priority (lower values are painted first, so
 * higher ones end on top).
 */
public interface MessageModel {
    /** How lasting the messages of a model are: a transient layer's come and go with the caret. */
    enum Priority {
        LAYER,
        TRANSIENT_LAYER
    }

    void addListener(MessageModelListener listener);

    int getMessageCount();

    Object getMessageAt(int index);

    String getTextAt(int index);

    int getLineNumberAt(int index);

    int getPriorityAt(int index);

    int getLineCount();

    Priority getModelPriority(int index);
}
