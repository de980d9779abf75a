/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JList;
import javax.swing.ListModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJList extends JList {
    public MJList(Object[] items) {
        super(items);
    }

    public MJList(ListModel model) {
        super(model);
    }
}
