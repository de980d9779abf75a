package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * An action on a set of documents that depends on the moment, such as all those that can be
 * closed; menus offer it only while it has a target.
 */
abstract class TargetedAction extends MJAbstractAction {
    TargetedAction(String name) {
        super(name);
    }

    /** The documents the action would act on now. */
    abstract List<DTClient> getTargets();

    abstract void actOn(List<DTClient> targets);

    boolean hasAnyTargets() {
        return !getTargets().isEmpty();
    }

    public void actionPerformed(ActionEvent e) {
        actOn(getTargets());
    }
}
