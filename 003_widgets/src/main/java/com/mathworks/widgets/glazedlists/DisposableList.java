package com.mathworks.widgets.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

/**
 * A live view of an event list that passes every change through unchanged. Disposing it detaches
 * the view and disposes the list it views, so a caller can hand out a list that is released by the
 * one who receives it.
 */
public class DisposableList<E> extends TransformedList<E, E> {
    public DisposableList(EventList<E> source) {
        super(source);
        source.addListEventListener(this);
    }

    @Override
    protected boolean isWritable() {
        return true;
    }

    @Override
    public void listChanged(ListEvent<E> listChanges) {
        updates.forwardEvent(listChanges);
    }

    @Override
    public void dispose() {
        super.dispose();
        source.dispose();
    }
}
