/* Stand-in for the host's services library: only the members this program calls. */
package com.mathworks.services;

import java.util.EventListener;

/** Told when the children of a Browseable are added, removed or changed. */
public interface BrowseableListener extends EventListener {
    void childAdded(BrowseableEvent event);

    void childRemoved(BrowseableEvent event);

    void childChanged(BrowseableEvent event);

    void transactionStarted(BrowseableEvent event);

    void transactionEnded(BrowseableEvent event);
}
