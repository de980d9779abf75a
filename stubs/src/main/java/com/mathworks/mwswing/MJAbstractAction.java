/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.AbstractAction;

public abstract class MJAbstractAction extends AbstractAction {
    public MJAbstractAction(String name) {
        super(name);
    }
}
