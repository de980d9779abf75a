package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The buttons that edit the layout of a component bar through its item access: move the selected
 * item left, right, to the beginning or to the end, add a separator, remove the selected item and
 * restore the default layout, and, for bars whose items have labels, a check box that shows or
 * hides the selected item's label. While the bar has the focus, its keys select and move items too.
 */
public class DTToolbarLayoutController {
    private final DTComponentBar fBar;
    private final DTComponentBar.ItemAccess fAccess;
    private final String fName;
    private final MJPanel fComponent = new MJPanel(new FlowLayout(FlowLayout.LEFT));
    private final MJAbstractAction fMoveLeftAction;
    private final MJAbstractAction fMoveRightAction;
    private final MJAbstractAction fMoveToBeginAction;
    private final MJAbstractAction fMoveToEndAction;
    private final MJAbstractAction fRemoveAction;
    final MJAbstractAction fRestoreDefaultAction;
    private final MJCheckBox fToggleLabelCheckBox = new MJCheckBox(Desktop.sRes.getString("label.ShowLabel"));

    public DTToolbarLayoutController(DTComponentBar bar, DTComponentBar.ItemAccess access, boolean labelCheckBox,
                                     String name) {
        fBar = bar;
        fAccess = access;
        fName = name;
        fMoveToBeginAction = addAction("menuitem.ToBeginning", "ctrl HOME", access::moveSelectedItemToBegin);
        fMoveLeftAction = addAction("menuitem.Left", "ctrl LEFT", access::moveSelectedItemToLeft);
        fMoveRightAction = addAction("menuitem.Right", "ctrl RIGHT", access::moveSelectedItemToRight);
        fMoveToEndAction = addAction("menuitem.ToEnd", "ctrl END", access::moveSelectedItemToEnd);
        addAction("action.AddSeparator", null, access::addSeparator);
        fRemoveAction = addAction("action.Remove", "DELETE", access::removeSelectedItem);
        fRestoreDefaultAction = addAction("action.RestoreDefault", null, access::restoreDefault);
        addKey("LEFT", "selectPrevious", access::selectPrevious);
        addKey("RIGHT", "selectNext", access::selectNext);
        addKey("HOME", "selectFirst", access::selectFirst);
        addKey("END", "selectLast", access::selectLast);
        fToggleLabelCheckBox.setName(name + ".ShowLabel");
        fToggleLabelCheckBox.addActionListener(e -> fToggleLabelCheckBox.setSelected(fAccess.toggleLabelVisibility()));
        if (labelCheckBox) {
            fComponent.add(fToggleLabelCheckBox);
        }
        fComponent.setName(name + ".LayoutController");
        updateSelectionDependentActions();
        setToggleLabelCheckBoxEnabled(false);
    }

    /** The panel of the buttons. */
    public JComponent getComponent() {
        return fComponent;
    }

    /** A button of the action, named by its text's key, also run by the key stroke on the bar. */
    private MJAbstractAction addAction(String key, String keyStroke, Runnable edit) {
        MJAbstractAction action = addKey(keyStroke, key, edit);
        action.setName(Desktop.sRes.getString(key));
        MJButton button = new MJButton(action);
        button.setName(fName + "." + key);
        fComponent.add(button);
        return action;
    }

    private MJAbstractAction addKey(String keyStroke, String key, final Runnable edit) {
        MJAbstractAction action = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                edit.run();
                updateSelectionDependentActions();
            }
        };
        if (keyStroke != null) {
            fBar.getInputMap().put(KeyStroke.getKeyStroke(keyStroke), key);
            fBar.getActionMap().put(key, action);
        }
        return action;
    }

    /** Enables the moves that the selected item's place allows, and its removal. */
    public void updateSelectionDependentActions() {
        JComponent item = fAccess.getSelectedItem();
        int index = item == null ? -1 : fBar.layoutIndexOf(item);
        boolean notLast = index >= 0 && index < fBar.getComponentCount() - 1;
        fMoveLeftAction.setEnabled(index > 0);
        fMoveToBeginAction.setEnabled(index > 0);
        fMoveRightAction.setEnabled(notLast);
        fMoveToEndAction.setEnabled(notLast);
        fRemoveAction.setEnabled(item != null);
    }

    public void setToggleLabelCheckBoxSelected(boolean selected) {
        fToggleLabelCheckBox.setSelected(selected);
    }

    public void setToggleLabelCheckBoxEnabled(boolean enabled) {
        fToggleLabelCheckBox.setEnabled(enabled);
    }
}
