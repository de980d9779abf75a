/* Stand-in for the host's check box tree: only the members this program calls. */
package com.mathworks.mwswing.checkboxtree;

import java.util.Set;

/** Hears that the user ticked or cleared check boxes of a tree. */
public interface CheckBoxTreeListener {
    /** The nodes whose check box the user changed. */
    void itemsChanged(Set<?> nodes);
}
