package com.mathworks.widgets.messagepanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A message model that holds the messages and line count it was last updated with; subclasses say
 * what each message's text, line and priority are.
 */
public abstract class AbstractMessageModel implements MessageModel {
    private final List<MessageModelListener> fListeners = new CopyOnWriteArrayList<MessageModelListener>();
    private List<?> fMessages = Collections.emptyList();
    private int fLineCount;

    /** Takes the messages, in the order the panel indexes them, and tells the listeners. */
    public void update(List<?> messages, int lineCount) {
        fMessages = new ArrayList<Object>(messages);
        fLineCount = lineCount;
        for (MessageModelListener listener : fListeners) {
            listener.messagesUpdated();
        }
    }

    public void addListener(MessageModelListener listener) {
        fListeners.add(listener);
    }

    public int getMessageCount() {
        return fMessages.size();
    }

    public Object getMessageAt(int index) {
        return fMessages.get(index);
    }

    public int getLineCount() {
        return fLineCount;
    }

    public Priority getModelPriority(int index) {
        return Priority.LAYER;
    }
}
