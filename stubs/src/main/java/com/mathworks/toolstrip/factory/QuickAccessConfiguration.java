/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The tools of the quick access tool bar in their order, separators among them, each tool with
 * whether its label shows. Listeners hear of each tool added or removed, of each label shown or
 * hidden, and of any other change (moves, separators, a whole new content) as OTHER.
 */
public class QuickAccessConfiguration {
    /** What changed. */
    public enum ChangeType {
        ADD,
        REMOVE,
        LABEL_VISIBILITY,
        OTHER
    }

    /** Where moveTool takes a tool. */
    public enum Movement {
        TO_BEGINNING,
        TO_END
    }

    /** A tool of the bar, or a separator, which has no path. */
    public static final class Tool {
        private final TSToolPath fPath;
        private final boolean fLabelVisible;

        private Tool(TSToolPath path, boolean labelVisible) {
            fPath = path;
            fLabelVisible = labelVisible;
        }

        public TSToolPath getPath() {
            return fPath;
        }

        public boolean isSeparator() {
            return fPath == null;
        }

        public boolean isLabelVisible() {
            return fLabelVisible;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Tool && Objects.equals(fPath, ((Tool) other).fPath)
                   && fLabelVisible == ((Tool) other).fLabelVisible;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fPath, fLabelVisible);
        }
    }

    /** A change: its type, and the tool it concerns (null for OTHER). */
    public static final class ChangeEvent {
        private final ChangeType fType;
        private final Tool fTool;

        private ChangeEvent(ChangeType type, Tool tool) {
            fType = type;
            fTool = tool;
        }

        public ChangeType getType() {
            return fType;
        }

        public Tool getTool() {
            return fTool;
        }
    }

    public interface ChangeListener {
        void configurationChanged(ChangeEvent event);
    }

    private final List<Tool> fTools = new ArrayList<Tool>();
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();

    public QuickAccessConfiguration() {
    }

    /** A copy of the configuration's tools, without its listeners. */
    public QuickAccessConfiguration(QuickAccessConfiguration configuration) {
        fTools.addAll(configuration.fTools);
    }

    public void addListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public List<Tool> getTools() {
        return new ArrayList<Tool>(fTools);
    }

    /** The first tool of that path, or null. */
    public Tool getTool(TSToolPath path) {
        for (Tool tool : fTools) {
            if (!tool.isSeparator() && tool.fPath.equals(path)) {
                return tool;
            }
        }
        return null;
    }

    public boolean containsTool(TSToolPath path) {
        return getTool(path) != null;
    }

    /** Puts the tool, label hidden, at the index; an index outside the tools means the end. */
    public void insertTool(int index, TSToolPath path) {
        Tool tool = new Tool(path, false);
        fTools.add(index < 0 || index > fTools.size() ? fTools.size() : index, tool);
        fire(ChangeType.ADD, tool);
    }

    public void insertSeparator(int index) {
        fTools.add(index < 0 || index > fTools.size() ? fTools.size() : index, new Tool(null, false));
        fire(ChangeType.OTHER, null);
    }

    public void removeTool(int index) {
        fire(ChangeType.REMOVE, fTools.remove(index));
    }

    public void removeTool(TSToolPath path) {
        Tool tool = getTool(path);
        if (tool != null) {
            removeTool(fTools.indexOf(tool));
        }
    }

    /** Takes the tool at fromIndex out and puts it at toIndex. */
    public void moveTool(int fromIndex, int toIndex) {
        fTools.add(toIndex, fTools.remove(fromIndex));
        fire(ChangeType.OTHER, null);
    }

    public void moveTool(TSToolPath path, Movement movement) {
        Tool tool = getTool(path);
        if (tool != null) {
            moveTool(fTools.indexOf(tool), movement == Movement.TO_BEGINNING ? 0 : fTools.size() - 1);
        }
    }

    public void setLabelVisible(TSToolPath path, boolean visible) {
        Tool tool = getTool(path);
        if (tool != null) {
            Tool changed = new Tool(path, visible);
            fTools.set(fTools.indexOf(tool), changed);
            fire(ChangeType.LABEL_VISIBILITY, changed);
        }
    }

    /** Takes the other configuration's tools in place of these. */
    public void updateFrom(QuickAccessConfiguration configuration) {
        fTools.clear();
        fTools.addAll(configuration.fTools);
        fire(ChangeType.OTHER, null);
    }

    private void fire(ChangeType type, Tool tool) {
        ChangeEvent event = new ChangeEvent(type, tool);
        for (ChangeListener listener : new ArrayList<ChangeListener>(fListeners)) {
            listener.configurationChanged(event);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QuickAccessConfiguration && fTools.equals(((QuickAccessConfiguration) other).fTools);
    }

    @Override
    public int hashCode() {
        return fTools.hashCode();
    }
}
