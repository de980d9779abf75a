package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.ViewHierarchyModificationComponent;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldHierarchyEvent;
import org.netbeans.api.editor.fold.FoldHierarchyListener;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;

/**
 * The strip beside an editor where its code folds are shown. It is as tall as the editor and
 * narrow; the fold marks are drawn by the folding support that fills it.
 */
public class MWCodeFoldingSideBar extends JComponent implements ViewHierarchyModificationComponent {
    private final JTextComponent fComponent;
    private final List<ViewHierarchyChangeListener> fListeners = new CopyOnWriteArrayList<ViewHierarchyChangeListener>();
    private final FoldHierarchyListener fFoldListener = new FoldHierarchyListener() {
        public void foldHierarchyChanged(FoldHierarchyEvent evt) {
            repaint();
            for (ViewHierarchyChangeListener l : fListeners) {
                l.viewHierarchyChanged(new ViewHierarchyChangeEvent(fComponent, evt, MWCodeFoldingSideBar.this));
            }
        }
    };

    public MWCodeFoldingSideBar(JTextComponent component) {
        fComponent = component;
        FoldHierarchy.get(component).addFoldHierarchyListener(fFoldListener);
    }

    /** Told each time folds come, go, collapse or expand. */
    public void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener) {
        fListeners.add(listener);
    }

    public void cleanup() {
        FoldHierarchy.get(fComponent).removeFoldHierarchyListener(fFoldListener);
        fListeners.clear();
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

    /** Enables the fold actions of the component's kit while its code folding is on. */
    public void validateColdFoldActions() {
        validateCodeFoldPopupMenuActions(fComponent);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(12, fComponent.getPreferredSize().height);
    }
}
