/* Stand-in for the host's services library: only the members this program calls. */
package com.mathworks.services;

import java.util.EventObject;

/** A change among the children of a Browseable: the items concerned and their first position. */
public class BrowseableEvent extends EventObject {
    private final int fPosition;
    private final Browseable[] fItems;

    public BrowseableEvent(Browseable source, int position, Browseable[] items) {
        super(source);
        fPosition = position;
        fItems = items;
    }

    @Override
    public Browseable getSource() {
        return (Browseable) super.getSource();
    }

    public int getPosition() {
        return fPosition;
    }

    public Browseable[] getItems() {
        return fItems;
    }
}
