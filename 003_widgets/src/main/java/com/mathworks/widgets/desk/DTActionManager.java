package com.mathworks.widgets.desk;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * DTActionManager keeps track of actions that should be available document-wide in a Desktop. If
 * any actions are added, they will be bind to a KeyStroke in all the DTFrames' rootPanes. The
 * binding will be removed from all the DTFrames if the action is removed from this DTActionManager.
 * Any new DTFrame that is created after the DTActionManager has added an action, the DTActionManager
 * will add all the KeyStrokes into the DTFrame.
 */
class DTActionManager implements PropertyChangeListener
{
    private Desktop    fDesktop;
    /**
     * Holds no duplicates, because addAction ignores an action that is already present.
     */
    private List<Action> fActions;

    DTActionManager(Desktop desktop)
    {
        fActions = new ArrayList<Action>();
        fDesktop = desktop;
    }

    /**
     * Add an action to the DTActionManager, and make sure the KeyStroke associated is hooked into
     * the InputMap and ActionMap of all the DTFrames to which this DTActionManager belongs.
     * @param a Action to be added to the DTActionManager
     */
    void addAction(Action a)
    {
        // Ignoring repeats keeps the listener and bindings from being registered twice.
        if (fActions.contains(a)) return;

        fActions.add(a);
        // The listener is attached before the accelerator check. An action added without a
        // keystroke is still bound once one is assigned later.
        a.addPropertyChangeListener(this);
        KeyStroke ks = (KeyStroke)a.getValue(Action.ACCELERATOR_KEY);

        // Don't need to add the KeyStroke as it is not assigned.
        if (ks == null) return;

        // Only frames that exist now are bound here. Frames created later get their bindings
        // through addActionsToFrame.
        List frames = fDesktop.getFrames();
        int sz = frames.size();

        for (int i = 0; i < sz; i++) {
            ((DTFrame)frames.get(i)).addRootBinding(ks, a);
        }
    }

    /**
     * Remove an action from the DTActionManager, and also remove the KeyStroke associated from the
     * InputMap and ActionMap of all the DTFrames to which this DTActionManager belongs.
     * @param a Action to be removed from the DTActionManager
     */
    void removeAction(Action a)
    {
        // Actions that were never added are ignored, so unrelated listeners are left alone.
        if (!fActions.contains(a)) return;

        fActions.remove(a);
        // After this, later accelerator changes on the action no longer touch any frame.
        a.removePropertyChangeListener(this);
        KeyStroke ks = (KeyStroke)a.getValue(Action.ACCELERATOR_KEY);
        
        // Don't need to remove the KeyStroke as it is not assigned.
        if (ks == null) return;

        List frames = fDesktop.getFrames();
        int sz = frames.size();

        for (int i = 0; i < sz; i++) {
            ((DTFrame)frames.get(i)).removeRootBinding(ks, a);
        }
    }

    /**
     * Add all the actions in the DTActionManager into a DTFrame if it has KeyStroke assigned.
     * Usually called when a new DTFrame is created.
     * @param frame DTFrame to be associated with all the actions in the DTActionManager.
     */
    void addActionsToFrame(DTFrame frame)
    {
        // Actions without an accelerator are skipped; only actions with a keystroke get a root
        // binding.
        int sz = fActions.size();

        for (int i = 0; i < sz; i++) {
            Action a = fActions.get(i);
            KeyStroke ks = (KeyStroke)a.getValue(Action.ACCELERATOR_KEY);

            if (ks == null) continue;

            frame.addRootBinding(ks, a);
        }
    }

    /**
     * Add all the actions with a KeyStroke into a window of the desktop that is no DTFrame, such as
     * an on-top window, so that their keys work there too.
     * @param window the window to be associated with all the actions in the DTActionManager.
     */
    void addActionsToWindow(RootPaneContainer window)
    {
        for (Action a : fActions) {
            KeyStroke ks = (KeyStroke)a.getValue(Action.ACCELERATOR_KEY);

            if (ks != null) {
                DTFrame.addRootBinding(window.getRootPane(), ks, a);
            }
        }
    }

    /**
     * Remove all the actions from a DTFrame. The DTFrame will no longer catch the KeyStrokes
     * assigned to all the actions, unless it is manually hooked back into the InputMap and
     * ActionMap of this DTFrame.
     * @param frame DTFrame to remove all the actions from.
     */
    void removeActionsFromFrame(DTFrame frame)
    {
        int sz = fActions.size();

        for (int i = 0; i < sz; i++) {
            Action a = fActions.get(i);
            KeyStroke ks = (KeyStroke)a.getValue(Action.ACCELERATOR_KEY);

            if (ks == null) continue;

            frame.removeRootBinding(ks, a);
        }
    }

    /**
     * Listen to a change in the accelerator key value in any of the actions in the DTActionManager.
     * If any such change is detected, the KeyStrokes will be either removed or added to a DTFrame
     * correspondingly.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        // Actions may fire changes from any thread, but frame bindings are changed only on the
        // event dispatch thread. A deferred change reads the frame list when it runs.
        if (SwingUtilities.isEventDispatchThread()) {
            doPropertyChange(e);
        } else {
            SwingUtilities.invokeLater(new DeferredPropertyChange(e));
        }
    }

    private class DeferredPropertyChange implements Runnable
    {
        /**
         * The event is kept so the accelerator change can be replayed later.
         */
        PropertyChangeEvent fEvent;

        DeferredPropertyChange(PropertyChangeEvent e)
        {
            fEvent = e;
        }

        public void run()
        {
            doPropertyChange(fEvent);
        }
    }

    private void doPropertyChange(PropertyChangeEvent e)
    {
        String name = e.getPropertyName();

        // Only accelerator changes affect bindings; all other properties are ignored.
        if (name.equals(Action.ACCELERATOR_KEY)) {
            Action a = (Action)e.getSource();
            KeyStroke oldKS = (KeyStroke)e.getOldValue();
            KeyStroke newKS = (KeyStroke)e.getNewValue();

            List frames = fDesktop.getFrames();
            int sz = frames.size();

            for (int i = 0; i < sz; i++) {
                DTFrame frame = (DTFrame)frames.get(i);

                // Remove the binding of oldKS from the DTFrame
                if (oldKS != null) {
                    frame.removeRootBinding(oldKS, a);
                }

                // Add the binding of newKS to the DTFrame
                if (newKS != null && fActions.contains(a)) {
                    frame.addRootBinding(newKS, a);
                }
            }
        }
    }
}
