package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;

/**
 * The variable under the caret of an M document and its other instances in the same function (or
 * in the script, outside functions), found in the document's M tree; and the highlights and the
 * rename of them that it asks its listeners for. A name is a variable where it is assigned, is an
 * argument of its function, a loop or catch variable, or declared global or persistent; a variable
 * that a nested function shares with the one it is in has its instances in both. To be used on the
 * event dispatch thread.
 */
public final class VariableHighlightData {
    /** What caused an update. */
    public enum VariableHighlightEventType {
        OTHER, DOCUMENT_UPDATE, MOUSE_CLICK
    }

    /**
     * How an update finds the variable: not at all, at the caret now, or after an edit (which,
     * while a rename is under way, renames the other instances to the name typed).
     */
    public enum VariableHighlightAction {
        NONE, UPDATE_NOW, UPDATE_LATER
    }

    /** What an update asks for next. */
    public enum VariableHighlightPostAction {
        NONE, HIGHLIGHT_NOW, HIGHLIGHT_NOW_UNCONDITIONAL, HIGHLIGHT_LATER, CANCEL_HIGHLIGHT
    }

    public enum VHDataCurrentState {
        NO_VARIABLE, VARIABLE, RENAMING
    }

    /** How long the caret rests on a variable before its instances are highlighted, in ms. */
    static final int HIGHLIGHT_DELAY = 500;

    private final BaseDocument fDocument;
    private final List<VariableHighlightDataListener> fListeners = new CopyOnWriteArrayList<VariableHighlightDataListener>();
    private final Timer fHighlightTimer;
    private STPBaseInterface fPane;
    private Variable fVariable;
    /** The variable as it was when the rename under way began. */
    private Variable fLastVariable;
    private boolean fRenaming;

    VariableHighlightData(BaseDocument document) {
        fDocument = document;
        fHighlightTimer = new Timer(HIGHLIGHT_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireHighlight(false);
            }
        });
        fHighlightTimer.setRepeats(false);
    }

    public void addVariableHighlightDataListener(VariableHighlightDataListener listener) {
        fListeners.add(listener);
    }

    public void removeVariableHighlightDataListener(VariableHighlightDataListener listener) {
        fListeners.remove(listener);
    }

    public void update(STPBaseInterface pane, VariableHighlightEventType eventType, VariableHighlightAction action,
                       VariableHighlightPostAction postAction) {
        fPane = pane;
        if (action != VariableHighlightAction.NONE) {
            if (fRenaming && eventType == VariableHighlightEventType.DOCUMENT_UPDATE) {
                renameToTypedName();
            } else {
                locate();
            }
        }
        switch (postAction) {
            case HIGHLIGHT_NOW:
                fHighlightTimer.stop();
                fireHighlight(false);
                break;
            case HIGHLIGHT_NOW_UNCONDITIONAL:
                fHighlightTimer.stop();
                fireHighlight(true);
                break;
            case HIGHLIGHT_LATER:
                if (fVariable != null) {
                    fHighlightTimer.restart();
                }
                break;
            case CANCEL_HIGHLIGHT:
                cancelHighlight();
                break;
            default:
                break;
        }
    }

    /** Highlights at once what was to be highlighted later; onlyIfPending: nothing when nothing is. */
    public void highlightNow(boolean onlyIfPending) {
        if (onlyIfPending && !fHighlightTimer.isRunning()) {
            return;
        }
        fHighlightTimer.stop();
        fireHighlight(false);
    }

    /** Ends the rename under way, if any, and the highlights. */
    public void cancelHighlight() {
        fHighlightTimer.stop();
        if (fRenaming) {
            endRename();
        }
        for (VariableHighlightDataListener listener : fListeners) {
            listener.clearHighlightRecieved();
        }
    }

    /**
     * Starts renaming the variable under the caret: from now on the name typed in place of it is
     * given to all its instances, until the caret leaves it or the highlight is cancelled.
     */
    public void renameNow(STPBaseInterface pane) {
        fPane = pane;
        if (!fRenaming) {
            locate();
            if (fVariable == null) {
                return;
            }
            fRenaming = true;
            fLastVariable = fVariable;
        }
        fHighlightTimer.stop();
        fireHighlight(false);
    }

    public VHDataCurrentState getCurrentState() {
        return fRenaming ? VHDataCurrentState.RENAMING
                : fVariable == null ? VHDataCurrentState.NO_VARIABLE : VHDataCurrentState.VARIABLE;
    }

    private void fireHighlight(boolean alwaysHighlight) {
        if (fVariable == null) {
            return;
        }
        HighlightEvent event = new HighlightEvent(fVariable, fRenaming ? fLastVariable : fVariable, fRenaming, alwaysHighlight);
        for (VariableHighlightDataListener listener : fListeners) {
            listener.clearHighlightRecieved();
            listener.highlightReceived(event);
        }
    }

    private void endRename() {
        fRenaming = false;
        for (VariableHighlightDataListener listener : fListeners) {
            listener.clearRenameReceived();
        }
    }

    /** The variable at the caret; a rename under way ends when the caret leaves the renamed instance. */
    private void locate() {
        int caret = fPane.getCaretPosition();
        if (fRenaming) {
            int start = fVariable.getStartPosition();
            if (start <= caret && caret <= start + fVariable.getText().length()) {
                return;
            }
            endRename();
        }
        Variable found = find(caret);
        boolean changed = fVariable != null && (found == null || !found.getText().equals(fVariable.getText())
                || found.getStartPosition() != fVariable.getStartPosition());
        fVariable = found;
        if (changed) {
            fHighlightTimer.stop();
            for (VariableHighlightDataListener listener : fListeners) {
                listener.clearHighlightRecieved();
            }
        }
    }

    /**
     * After an edit during a rename: the name at the caret, where the renamed instance is, becomes
     * the name of the other instances. An edit that removes the name waits for the next; one that
     * leaves the caret off the renamed instance ends the rename.
     */
    private void renameToTypedName() {
        int caret = fPane.getCaretPosition();
        String text;
        try {
            text = fDocument.getText(0, fDocument.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        int start = caret;
        int end = caret;
        while (start > 0 && VariableHighlightUtils.isNamePart(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && VariableHighlightUtils.isNamePart(text.charAt(end))) {
            end++;
        }
        String name = text.substring(start, end);
        int instance = fVariable.getStartPosition();
        if (instance < start || instance > end) {
            endRename();
            locate();
            return;
        }
        if (!name.matches("[A-Za-z]\\w*") || name.equals(fVariable.getText()) && instance == start) {
            return;
        }
        Position position = position(start);
        fVariable = new Variable(name, position, fVariable.getOldName(), fVariable.getOtherInstances());
        VariableEvent event = new VariableEvent(fVariable);
        for (VariableHighlightDataListener listener : fListeners) {
            listener.renameReceived(event);
        }
        fVariable = new Variable(name, position, name, fVariable.getOtherInstances());
    }

    private Position position(int offset) {
        try {
            return fDocument.createPosition(offset);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The variable whose instance holds the caret (at its start, inside or at its end), or null. */
    private Variable find(int caret) {
        List<MTree.Node> ids = new ArrayList<MTree.Node>();
        MTree.Node at = null;
        for (MTree.Node node : MDocumentUtils.getMTree(fDocument)) {
            // The tree may be the last one that parsed, from before an edit: only names still in
            // the text count.
            if (node.getType() == MTree.NodeType.ID && node.getPosition() + node.getSize() <= fDocument.getLength()
                    && VariableHighlightUtils.variableExists(fPane, node.getPosition(), node.getText())) {
                ids.add(node);
                int start = node.getPosition();
                if (start <= caret && caret <= start + node.getSize() && (at == null || caret < start + node.getSize())) {
                    at = node;
                }
            }
        }
        if (at == null) {
            return null;
        }
        MTree.Node scope = scope(at, ids);
        List<Position> others = new ArrayList<Position>();
        boolean variable = false;
        for (MTree.Node id : ids) {
            if (id.getText().equals(at.getText()) && scope(id, ids) == scope) {
                variable |= isDefinition(id);
                if (id != at) {
                    others.add(position(id.getPosition()));
                }
            }
        }
        return variable ? new Variable(at.getText(), position(at.getPosition()), at.getText(), others) : null;
    }

    private static MTree.Node function(MTree.Node node) {
        MTree.Node parent = node.getTrueParent();
        while (parent != null && parent.getType() != MTree.NodeType.FUNCTION) {
            parent = parent.getTrueParent();
        }
        return parent;
    }

    /**
     * The function whose variable the name is (null outside functions): its own, or for a name
     * shared across functions, the outermost function around it that shares it too.
     */
    private static MTree.Node scope(MTree.Node id, List<MTree.Node> ids) {
        MTree.Node scope = function(id);
        if (scope == null || !id.isUsedCrossFunctions()) {
            return scope;
        }
        for (MTree.Node outer = function(scope); outer != null && sharesName(outer, id.getText(), ids); outer = function(outer)) {
            scope = outer;
        }
        return scope;
    }

    private static boolean sharesName(MTree.Node function, String name, List<MTree.Node> ids) {
        for (MTree.Node id : ids) {
            if (id.isUsedCrossFunctions() && id.getText().equals(name) && function(id) == function) {
                return true;
            }
        }
        return false;
    }

    /** Whether the name is given a value or declared where it stands. */
    private static boolean isDefinition(MTree.Node id) {
        MTree.Node function = function(id);
        if (function != null && (function.getInputArguments().contains(id) || function.getOutputArguments().contains(id))) {
            return true;
        }
        // x(1) = ..., x{1} = ... and x.a = ... assign x
        MTree.Node base = id;
        MTree.Node parent = id.getTrueParent();
        while (parent != null && parent.getLeft() == base && (parent.getType() == MTree.NodeType.SUBSCR
                || parent.getType() == MTree.NodeType.CELL || parent.getType() == MTree.NodeType.DOT
                || parent.getType() == MTree.NodeType.DOT_LEFT_PAREN)) {
            base = parent;
            parent = parent.getTrueParent();
        }
        if (parent == null) {
            return false;
        }
        switch (parent.getType()) {
            case EQUALS:
                return parent.getLeft() == base;
            case LEFT_BRACKET:
                MTree.Node assignment = parent.getTrueParent();
                return assignment != null && assignment.getType() == MTree.NodeType.EQUALS && assignment.getLeft() == parent;
            case ETC:
            case CATCH:
                return parent.getLeft() == base;
            case GLOBAL:
            case PERSISTENT:
                return true;
            default:
                return false;
        }
    }
}
