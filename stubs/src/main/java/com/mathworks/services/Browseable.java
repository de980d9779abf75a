/* Stand-in for the host's services library: only the members this program calls. */
package com.mathworks.services;

/**
 * A node of a browsable object hierarchy: it names its children and siblings, gives the objects a
 * browser shows for it, and tells its listeners when its children change.
 */
public interface Browseable {
    Object browseableDataObject();

    Object browseableDisplayObject();

    boolean browseableCanHaveChildren();

    boolean browseableHasChildren();

    int browseableChildCount();

    Browseable browseableChild(int index);

    Browseable browseableNextSibling();

    void addBrowseableListener(BrowseableListener listener);

    void removeBrowseableListener(BrowseableListener listener);
}
