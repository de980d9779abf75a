/* Stand-in for the old editor library's code folding API (org.netbeans.api.editor.fold): only the members this program calls. */
package org.netbeans.api.editor.fold;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.spi.editor.fold.FoldHierarchyTransaction;
import org.netbeans.spi.editor.fold.FoldManager;
import org.netbeans.spi.editor.fold.FoldManagerFactory;
import org.netbeans.spi.editor.fold.FoldOperation;

/**
 * The folds of a text component's document, under one root fold. As in the old library, it is
 * built and kept in the caller's thread (the event thread): when first asked for, and whenever the
 * component gets a new document, each fold manager that a factory registered for the MIME type of
 * the component's kit (in the MIME lookup) is made, initialized and asked for its folds; the
 * managers hear of each change of the document.
 */
public final class FoldHierarchy {
    private final JTextComponent fComponent;
    private final ReentrantLock fLock = new ReentrantLock();
    private final List<FoldHierarchyListener> fListeners = new CopyOnWriteArrayList<FoldHierarchyListener>();
    private final List<FoldOperation> fOperations = new ArrayList<FoldOperation>();
    private final DocumentListener fDocumentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            for (FoldOperation op : new ArrayList<FoldOperation>(fOperations)) {
                FoldHierarchyTransaction t = op.openTransaction();
                op.getManager().insertUpdate(e, t);
                t.commit();
            }
        }

        public void removeUpdate(DocumentEvent e) {
            removeEmptyFolds(fRoot);
            for (FoldOperation op : new ArrayList<FoldOperation>(fOperations)) {
                FoldHierarchyTransaction t = op.openTransaction();
                op.getManager().removeUpdate(e, t);
                t.commit();
            }
        }

        public void changedUpdate(DocumentEvent e) {
            for (FoldOperation op : new ArrayList<FoldOperation>(fOperations)) {
                FoldHierarchyTransaction t = op.openTransaction();
                op.getManager().changedUpdate(e, t);
                t.commit();
            }
        }
    };
    private Document fDocument;
    private Fold fRoot;

    private FoldHierarchy(JTextComponent component) {
        fComponent = component;
    }

    /** The hierarchy of the component, made on first request. */
    public static synchronized FoldHierarchy get(JTextComponent component) {
        FoldHierarchy h = (FoldHierarchy) component.getClientProperty(FoldHierarchy.class);
        if (h == null) {
            FoldHierarchy made = new FoldHierarchy(component);
            component.putClientProperty(FoldHierarchy.class, made);
            component.addPropertyChangeListener("document", e -> made.rebuild());
            made.rebuild();
            h = made;
        }
        return h;
    }

    public JTextComponent getComponent() {
        return fComponent;
    }

    public Fold getRootFold() {
        return fRoot;
    }

    public void lock() {
        fLock.lock();
    }

    public void unlock() {
        fLock.unlock();
    }

    public void addFoldHierarchyListener(FoldHierarchyListener l) {
        fListeners.add(l);
    }

    public void removeFoldHierarchyListener(FoldHierarchyListener l) {
        fListeners.remove(l);
    }

    public void collapse(Fold fold) {
        fold.fCollapsed = true;
        fireChanged();
    }

    public void expand(Fold fold) {
        fold.fCollapsed = false;
        ((FoldOperation) fold.fOwner).getManager().expandNotify(fold);
        fireChanged();
    }

    void setAllCollapsed(Fold parent, boolean collapsed) {
        for (Fold f : parent.fChildren) {
            f.fCollapsed = collapsed;
            setAllCollapsed(f, collapsed);
        }
        if (parent == fRoot) {
            fireChanged();
        }
    }

    /**
     * Tells the listeners that the folds changed, and the component lays out its rows anew, with
     * the gutters of its scroll pane; the fold operations' transactions call it.
     */
    public void fireChanged() {
        fComponent.revalidate();
        java.awt.Container pane = javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, fComponent);
        (pane != null ? pane : fComponent).repaint();
        FoldHierarchyEvent evt = new FoldHierarchyEvent(this);
        for (FoldHierarchyListener l : fListeners) {
            l.foldHierarchyChanged(evt);
        }
    }

    /** Puts a new fold of the operation under the innermost fold that holds it. */
    public Fold addFold(FoldOperation owner, FoldType type, String description, boolean collapsed, int start, int end)
            throws BadLocationException {
        Fold fold = new Fold(type, description, collapsed, fDocument.createPosition(start), fDocument.createPosition(end), owner);
        Fold parent = fRoot;
        for (boolean deeper = true; deeper; ) {
            deeper = false;
            for (Fold child : parent.fChildren) {
                if (child.getStartOffset() <= start && end <= child.getEndOffset()) {
                    parent = child;
                    deeper = true;
                    break;
                }
            }
        }
        int index = 0;
        while (index < parent.fChildren.size() && parent.fChildren.get(index).getStartOffset() < start) {
            index++;
        }
        while (index < parent.fChildren.size() && parent.fChildren.get(index).getEndOffset() <= end) {
            Fold inner = parent.fChildren.remove(index);
            inner.fParent = fold;
            fold.fChildren.add(inner);
        }
        fold.fParent = parent;
        parent.fChildren.add(index, fold);
        return fold;
    }

    /** Takes the fold out; the folds inside it move up to its parent. */
    public void removeFold(Fold fold) {
        Fold parent = fold.fParent;
        if (parent == null) {
            throw new IllegalStateException("Fold not in the hierarchy: " + fold);
        }
        int index = parent.fChildren.indexOf(fold);
        parent.fChildren.remove(index);
        for (Fold inner : fold.fChildren) {
            inner.fParent = parent;
        }
        parent.fChildren.addAll(index, fold.fChildren);
        fold.fChildren.clear();
        fold.fParent = null;
    }

    private void removeEmptyFolds(Fold parent) {
        for (Fold f : new ArrayList<Fold>(parent.fChildren)) {
            removeEmptyFolds(f);
            if (f.getStartOffset() >= f.getEndOffset()) {
                ((FoldOperation) f.fOwner).getManager().removeEmptyNotify(f);
                removeFold(f);
            }
        }
    }

    private void rebuild() {
        for (FoldOperation op : fOperations) {
            op.getManager().release();
        }
        fOperations.clear();
        if (fDocument != null) {
            fDocument.removeDocumentListener(fDocumentListener);
        }
        fDocument = fComponent.getDocument();
        fRoot = new Fold(new FoldType("root"), null, false, fDocument.getStartPosition(), fDocument.getEndPosition(), null);
        fDocument.addDocumentListener(fDocumentListener);
        String mimeType = fComponent.getUI().getEditorKit(fComponent).getContentType();
        for (FoldManagerFactory factory : MimeLookup.getLookup(MimePath.parse(mimeType)).lookupAll(FoldManagerFactory.class)) {
            FoldManager manager = factory.createFoldManager();
            FoldOperation op = new FoldOperation(this, manager);
            fOperations.add(op);
            manager.init(op);
            FoldHierarchyTransaction t = op.openTransaction();
            manager.initFolds(t);
            t.commit();
        }
        fireChanged();
    }
}
