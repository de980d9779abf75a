/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * An action that runs its parent action and is enabled while the parent is. A value it does not
 * hold itself is the parent's, and its changes are this action's; one set to NULL_VALUE reads as
 * null.
 */
public class ChildAction extends MJAbstractAction {
    public static final Object NULL_VALUE = new Object();

    private Action fParent;
    private final PropertyChangeListener fEnabledFollower = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if ("enabled".equals(evt.getPropertyName())) {
                setEnabled(fParent.isEnabled());
            } else if (ChildAction.super.getValue(evt.getPropertyName()) == null) {
                // A value this action takes from its parent changes with it.
                firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        }
    };

    public ChildAction(Action parent) {
        setParent(parent);
    }

    public Object getValue(String key) {
        Object value = super.getValue(key);
        if (value == NULL_VALUE) {
            return null;
        }
        return value == null && fParent != null ? fParent.getValue(key) : value;
    }

    /** Tells this action's listeners of a change, such as one of a value taken from the parent. */
    @Override
    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        super.firePropertyChange(name, oldValue, newValue);
    }

    public Action getParent() {
        return fParent;
    }

    /** Follows another parent, or none. */
    public void setParent(Action parent) {
        if (fParent != null) {
            fParent.removePropertyChangeListener(fEnabledFollower);
        }
        fParent = parent;
        if (parent != null) {
            parent.addPropertyChangeListener(fEnabledFollower);
            setEnabled(parent.isEnabled());
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (fParent != null) {
            fParent.actionPerformed(e);
        }
    }
}
