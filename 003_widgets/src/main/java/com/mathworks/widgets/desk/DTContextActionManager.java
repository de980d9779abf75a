package com.mathworks.widgets.desk;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mwswing.ChildAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A registry for DTContextActions. Handles performing edge operations when an
 * action must be mapped to a control.
 */
public class DTContextActionManager {
    private ListMultimap<DTMenuMergeTag, AbstractButton> fTagToControlsMap =
        ArrayListMultimap.create();
    private List<RestoreData> fRestoreList = new ArrayList<RestoreData>();

    private static class RestoreData {
        private final Action iOriginalAction;
        private final AbstractButton iInjectedControl;
       
        RestoreData(Action aOriginalAction, AbstractButton aInjectedControl) {
            iOriginalAction = aOriginalAction;
            iInjectedControl = aInjectedControl;
        }
    }

    public void register(DTMenuMergeTag aTag, AbstractButton aButton) {
        fTagToControlsMap.put(aTag, aButton);
    }
    
    public void unregister(DTMenuMergeTag aTag, AbstractButton aButton) {
        fTagToControlsMap.remove(aTag, aButton);
    }

    void inject(Action[] aDTCActions) {
        // Put back whatever an earlier injection replaced first, so the actions recorded below are
        // the real originals rather than previously injected ones.
        if (!fRestoreList.isEmpty()) {
            restore();
        }

        for (Action aDTContextAction : aDTCActions) {
            //wire up the action to the control (button/menu item)
            DTMenuMergeTag mergeTag = DTMenuMergeTag.getTag(aDTContextAction);
            // Actions with no merge tag are skipped.
            if (mergeTag != null) {
                List<AbstractButton> injectionControls = fTagToControlsMap.get(mergeTag);
                for (AbstractButton jbtn : injectionControls) {
                    Action originalAction = jbtn.getAction();
                    fRestoreList.add(new RestoreData(originalAction, jbtn));

                    //only need to set the icons for buttons
                    if (!(jbtn instanceof JMenuItem) && originalAction != null) {
                        // A button that already had an action gets a child of the context action
                        // carrying the original name and small icon, so its look is unchanged;
                        // menu items and buttons without an action take the context action
                        // directly.
                        ChildAction childAction = new TaggedChildAction(aDTContextAction);
                        childAction.putValue(Action.NAME, originalAction.getValue(Action.NAME));
                        childAction.putValue("SmallIcon", originalAction.getValue(Action.SMALL_ICON));
                        childAction.putValue("buttonIcon", ChildAction.NULL_VALUE);
                        jbtn.setAction(childAction);
                    } else {
                        jbtn.setAction(aDTContextAction);
                    }
                } //end for controls
            } //end if mergeTag != null
        } // end for aDTCActions
    }

    void restore() {
        for (int i = fRestoreList.size() - 1; i >= 0; i--) {
            RestoreData restoreData = fRestoreList.get(i);
            // Read the current action before it is replaced; only children made here are detached
            // from their parent.
            Action dtcAction = restoreData.iInjectedControl.getAction();
            restoreData.iInjectedControl.setAction(restoreData.iOriginalAction);
         
            //if the control had a ChildAction, reset its parent
            if (dtcAction instanceof TaggedChildAction) {
                ((ChildAction) dtcAction).setParent(null);
            } 
        }
        // Emptying the list makes a second restore call do nothing.
        fRestoreList.clear();
    }

    //ChildAction subclass that marks the child actions injected by this manager
    private static class TaggedChildAction extends ChildAction {
        TaggedChildAction(Action aAction) {
            super(aAction);
        }
    }
}
