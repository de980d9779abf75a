package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.ViewHierarchyModificationComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldHierarchyEvent;
import org.netbeans.api.editor.fold.FoldHierarchyListener;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;

/**
 * The strip beside an editor where its code folds are shown. It is as tall as the editor and
 * narrow; each shown fold has a mark on its first row, a box with a minus and a line down to its
 * last row while it is expanded, a box with a plus while it is collapsed. A click on a mark
 * collapses or expands its fold.
 */
public class MWCodeFoldingSideBar extends JComponent implements ViewHierarchyModificationComponent {
    private final JTextComponent fComponent;
    private final List<ViewHierarchyChangeListener> fListeners = new CopyOnWriteArrayList<ViewHierarchyChangeListener>();
    private final CaretListener fCaretListener = e -> repaint();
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
        // Edits move the rows: the marks follow the caret's moves, as each edit moves it.
        component.addCaretListener(fCaretListener);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                FoldHierarchy hierarchy = FoldHierarchy.get(fComponent);
                Fold fold = foldAt(hierarchy.getRootFold(), e.getY());
                if (fold != null && fold.isCollapsed()) {
                    hierarchy.expand(fold);
                } else if (fold != null) {
                    hierarchy.collapse(fold);
                }
            }
        });
    }

    /** The outermost shown fold whose first row is at y. */
    private Fold foldAt(Fold parent, int y) {
        for (int i = 0; i < parent.getFoldCount(); i++) {
            Fold fold = parent.getFold(i);
            Rectangle row = rowOf(fold.getStartOffset());
            if (row != null && row.y <= y && y < row.y + row.height) {
                return fold;
            }
            Fold inner = fold.isCollapsed() ? null : foldAt(fold, y);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private Rectangle rowOf(int offset) {
        try {
            return fComponent.modelToView(offset);
        } catch (BadLocationException e) {
            return null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Coloring coloring = Utilities.getEditorUI(fComponent) == null ? null
            : Utilities.getEditorUI(fComponent).getColoring("code-folding");
        g.setColor(coloring != null && coloring.getForeColor() != null ? coloring.getForeColor() : Color.gray);
        FoldHierarchy hierarchy = FoldHierarchy.get(fComponent);
        hierarchy.lock();
        try {
            paintMarks(g, hierarchy.getRootFold());
        } finally {
            hierarchy.unlock();
        }
    }

    private void paintMarks(Graphics g, Fold parent) {
        for (int i = 0; i < parent.getFoldCount(); i++) {
            Fold fold = parent.getFold(i);
            Rectangle first = rowOf(fold.getStartOffset());
            Rectangle last = rowOf(fold.getEndOffset());
            if (first == null || last == null) {
                continue;
            }
            int x = (getWidth() - 8) / 2;
            int y = first.y + (first.height - 8) / 2;
            g.drawRect(x, y, 8, 8);
            g.drawLine(x + 2, y + 4, x + 6, y + 4);
            if (fold.isCollapsed()) {
                g.drawLine(x + 4, y + 2, x + 4, y + 6);
            } else {
                int end = last.y + last.height / 2;
                g.drawLine(x + 4, y + 8, x + 4, end);
                g.drawLine(x + 4, end, x + 8, end);
                paintMarks(g, fold);
            }
        }
    }

    /** Told each time folds come, go, collapse or expand. */
    public void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener) {
        fListeners.add(listener);
    }

    public void cleanup() {
        FoldHierarchy.get(fComponent).removeFoldHierarchyListener(fFoldListener);
        fComponent.removeCaretListener(fCaretListener);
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
