package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.text.ViewHierarchyModificationComponent;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;

/**
 * The strip beside an editor where its code folds are shown. It is as tall as the editor and
 * narrow; the fold marks are drawn by the folding support that fills it.
 */
public class MWCodeFoldingSideBar extends JComponent implements ViewHierarchyModificationComponent {
    private final JTextComponent fComponent;

    public MWCodeFoldingSideBar(JTextComponent component) {
        fComponent = component;
    }

    /** Enables the fold actions of the component's kit while the kit's code folding is on. */
    public void validateCodeFoldPopupMenuActions(JTextComponent target) {
        BaseKit kit = Utilities.getKit(target);
        boolean on = kit instanceof ExtKit && ((ExtKit) kit).isCodeFoldingEnabled();
        for (String name : new String[] {"collapse-all-folds", "expand-all-folds"}) {
            Action action = kit == null ? null : kit.getActionByName(name);
            if (action != null) {
                action.setEnabled(on);
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(12, fComponent.getPreferredSize().height);
    }
}
