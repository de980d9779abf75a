package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.StateManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.STPInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps which code folds of each file are collapsed, for the files used most recently (as many as
 * the editor preferences say), so that a file opens again with its folds as they were. In XML
 * state, each fold is a Fold element with its type, start and end offsets and collapsed state.
 */
public final class FoldStateManager implements StateManager {
    private static final FoldStateManager INSTANCE = new FoldStateManager();
    private static final String FOLD = "Fold";

    private final Map<String, List<FoldState>> fStates = new LinkedHashMap<String, List<FoldState>>(16, 0.75f, true);

    private FoldStateManager() {
    }

    public static FoldStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The fold states of the file shown by the hierarchy's component, or null when none are kept
     * (or the component shows no file).
     */
    public synchronized List<FoldState> getFoldStates(FoldHierarchy hierarchy) {
        String file = fileOf(hierarchy.getComponent());
        List<FoldState> states = file == null ? null : fStates.get(file);
        return states == null ? null : new ArrayList<FoldState>(states);
    }

    public synchronized void loadState(String fullyResolvedFilename, Node state) {
        if (state == null) {
            fStates.remove(fullyResolvedFilename);
            return;
        }
        List<FoldState> states = new ArrayList<FoldState>();
        NodeList children = state.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && FOLD.equals(children.item(i).getNodeName())) {
                Element e = (Element) children.item(i);
                states.add(new FoldState(e.getAttribute("type"), Integer.parseInt(e.getAttribute("start")),
                    Integer.parseInt(e.getAttribute("end")), Boolean.parseBoolean(e.getAttribute("collapsed"))));
            }
        }
        put(fullyResolvedFilename, states);
    }

    public synchronized Node saveState(STPInterface pane, Node state) {
        List<FoldState> states = updateStates(pane);
        for (FoldState s : states) {
            Element e = state.getOwnerDocument().createElement(FOLD);
            e.setAttribute("type", s.getTypeName());
            e.setAttribute("start", String.valueOf(s.getStartOffset()));
            e.setAttribute("end", String.valueOf(s.getEndOffset()));
            e.setAttribute("collapsed", String.valueOf(s.isCollapsed()));
            state.appendChild(e);
        }
        return state;
    }

    public synchronized void updateState(STPInterface pane) {
        updateStates(pane);
    }

    public void cleanup(STPInterface pane) {
        updateState(pane);
    }

    public synchronized void clearState(String fullyResolvedFilename) {
        fStates.remove(fullyResolvedFilename);
    }

    private static String fileOf(JTextComponent c) {
        return c instanceof STPInterface ? ((STPInterface) c).getFilename() : null;
    }

    /** Takes the folds of the pane's file as they are now; none when it shows no file. */
    private List<FoldState> updateStates(STPInterface pane) {
        List<FoldState> states = new ArrayList<FoldState>();
        if (pane.getFilename() != null) {
            FoldHierarchy hierarchy = FoldHierarchy.get(pane.getActiveTextComponent());
            hierarchy.lock();
            try {
                collect(hierarchy.getRootFold(), states);
            } finally {
                hierarchy.unlock();
            }
            put(pane.getFilename(), states);
        }
        return states;
    }

    private static void collect(Fold parent, List<FoldState> states) {
        for (int i = 0; i < parent.getFoldCount(); i++) {
            Fold f = parent.getFold(i);
            states.add(new FoldState(f.getType().toString(), f.getStartOffset(), f.getEndOffset(), f.isCollapsed()));
            collect(f, states);
        }
    }

    private void put(String file, List<FoldState> states) {
        fStates.put(file, states);
        int max = EditorPrefsAccessor.getCodeFoldingStateMRUFileCount();
        while (fStates.size() > max) {
            fStates.remove(fStates.keySet().iterator().next());
        }
    }
}
