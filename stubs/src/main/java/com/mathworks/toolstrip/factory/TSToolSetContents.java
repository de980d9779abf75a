/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolstrip.components.popups.ListStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Icon;

/**
 * The tools of a tool set: each with its type, text, icon and description, and the tools it holds
 * (a drop-down's list, a group's members, in order, separators among them). A tool without a text
 * of its own takes the text of the key "toolset.tool.Label" of the tool set's bundle, else its
 * name. Listeners of a tool hear when its "children" change.
 */
public class TSToolSetContents {
    public enum ToolType {
        BUTTON,
        TOGGLE_BUTTON,
        RADIO_BUTTON,
        CHECK_BOX,
        DROP_DOWN,
        SPLIT_BUTTON,
        COMBO_BOX,
        TEXT_FIELD,
        LABEL,
        GALLERY,
        GROUP,
        SEPARATOR,
        CUSTOM
    }

    /** What heads a group's tools: nothing, a separator, or the group's label. */
    public enum HeaderType {
        NONE,
        SEPARATOR,
        LABEL
    }

    /** Hears that a property of a tool changed. */
    public interface ToolPropertyListener {
        void toolPropertyChanged(TSToolSetContents toolSetContents, Tool tool, String property);
    }

    /** Where a tool goes among the others of its parent. */
    public enum Position {
        START,
        END,
        BEFORE,
        AFTER
    }

    /** A tool of the set. */
    public static class Tool {
        private final String fName;
        private final TSToolSetContents fContents;
        private final ToolParameters fParameters;
        private final List<Tool> fChildren = new ArrayList<Tool>();
        private final List<ToolPropertyListener> fListeners = new ArrayList<ToolPropertyListener>();

        Tool(TSToolSetContents contents, ToolParameters parameters) {
            fName = parameters.fName;
            fContents = contents;
            fParameters = parameters;
        }

        public String getName() {
            return fName;
        }

        public String getToolSetName() {
            return fContents.fName;
        }

        /** Separators and groups cannot go into the quick access tool bar; other tools can. */
        public boolean isQuickAccessEligible() {
            return fParameters.fType != ToolType.SEPARATOR && fParameters.fType != ToolType.GROUP;
        }

        /** Whether the tool is the same tool on every tab that shows it. */
        public boolean isCommon() {
            return fParameters.fCommon;
        }

        public HeaderType getHeaderType() {
            return fParameters.fHeaderType;
        }

        public boolean hasChildren() {
            return !fChildren.isEmpty();
        }

        /** The tool's text, or null when it has none. */
        public String getLabel() {
            return fContents.findLabel(this);
        }

        /** The text, else the description, else the name. */
        public String getLabelOrDescription() {
            String label = getLabel();
            return label != null ? label : getDescription() != null ? getDescription() : fName;
        }

        public void addListener(ToolPropertyListener listener) {
            fListeners.add(listener);
        }

        public void removeListener(ToolPropertyListener listener) {
            fListeners.remove(listener);
        }

        private void fireChildrenChanged() {
            for (ToolPropertyListener listener : new ArrayList<ToolPropertyListener>(fListeners)) {
                listener.toolPropertyChanged(fContents, this, "children");
            }
        }

        public ToolType getType() {
            return fParameters.fType;
        }

        public List<Tool> getChildren() {
            return fChildren;
        }

        public Icon getIcon() {
            Object icon = fParameters.fIcon;
            return icon instanceof IconSet ? ((IconSet) icon).getSmallIcon() : (Icon) icon;
        }

        public Icon getLargeIcon() {
            Object icon = fParameters.fIcon;
            return icon instanceof IconSet ? ((IconSet) icon).getLargeIcon() : (Icon) icon;
        }

        public String getDescription() {
            return fParameters.fDescription;
        }

        public ListStyle getStyle() {
            return fParameters.fStyle;
        }
    }

    /** What makes a tool: its name, then what is set. */
    public static class ToolParameters {
        private final String fName;
        private ToolType fType = ToolType.BUTTON;
        private String fLabel;
        private Object fIcon;
        private String fDescription;
        private ListStyle fStyle = ListStyle.ICON_TEXT;
        private boolean fCommon;
        private HeaderType fHeaderType = HeaderType.LABEL;

        public ToolParameters(String name) {
            fName = name;
        }

        public ToolParameters setType(ToolType type) {
            fType = type;
            return this;
        }

        public ToolParameters setLabel(String label) {
            fLabel = label;
            return this;
        }

        public ToolParameters setIcon(Icon icon) {
            fIcon = icon;
            return this;
        }

        public ToolParameters setIcon(IconSet icons) {
            fIcon = icons;
            return this;
        }

        public ToolParameters setDescription(String description) {
            fDescription = description;
            return this;
        }

        public ToolParameters setStyle(ListStyle style) {
            fStyle = style;
            return this;
        }
    }

    /** The tool a new tool goes into, and where among that tool's children. */
    public static class Dependency {
        private final String fToolName;
        private Position fPosition = Position.END;
        private String fReferenceToolName;
        private int fOffset;

        public Dependency(String toolName) {
            fToolName = toolName;
        }

        public Dependency setReferencePosition(Position position) {
            fPosition = position;
            return this;
        }

        /** Places from the position: -1 is one before it. */
        public Dependency setReferenceOffset(int offset) {
            fOffset = offset;
            return this;
        }

        /** The child that BEFORE and AFTER refer to. */
        public Dependency setReferenceToolName(String toolName) {
            fReferenceToolName = toolName;
            return this;
        }
    }

    private final String fName;
    private final ResourceBundle fBundle;
    private final Map<String, Tool> fTools = new LinkedHashMap<String, Tool>();
    private int fSeparators;

    public TSToolSetContents(String name, ResourceBundle bundle) {
        fName = name;
        fBundle = bundle;
    }

    /**
     * A tool set written as XML: a "toolset" element with an id (and optionally a
     * resource_bundle) whose "tool" elements have an id and optionally a type (a ToolType name), a
     * label, a description, a parent (the tool they go into), a header (a HeaderType name) and
     * common="true".
     */
    public TSToolSetContents(SimpleElement element) throws DataFormatException {
        this(XMLUtils.readIdAttribute(element, "toolset"), XMLUtils.readResourceBundleAttribute(element));
        if (fName == null) {
            throw new DataFormatException("toolset missing id attribute");
        }
        SimpleNodeList tools = element.getChildrenByTagName("tool");
        for (int i = 0; i < tools.getLength(); i++) {
            SimpleElement tool = tools.item(i);
            String id = XMLUtils.readIdAttribute(tool, "tool");
            if (id == null) {
                throw new DataFormatException("tool of " + fName + " missing id attribute");
            }
            ToolParameters parameters = new ToolParameters(id).setLabel(tool.getAttribute("label"))
                    .setDescription(tool.getAttribute("description"));
            if (tool.getAttribute("type") != null) {
                parameters.setType(ToolType.valueOf(tool.getAttribute("type")));
            }
            if (tool.getAttribute("header") != null) {
                parameters.fHeaderType = HeaderType.valueOf(tool.getAttribute("header"));
            }
            parameters.fCommon = "true".equals(tool.getAttribute("common"));
            String parent = tool.getAttribute("parent");
            if (parent == null) {
                addTool(parameters);
            } else {
                addTool(parameters, new Dependency(parent));
            }
        }
    }

    public String getName() {
        return fName;
    }

    public Tool getTool(String name) {
        return fTools.get(name);
    }

    /** The text of the tool. */
    public String getLabel(Tool tool) {
        String label = findLabel(tool);
        return label == null ? tool.getName() : label;
    }

    private String findLabel(Tool tool) {
        if (tool.fParameters.fLabel != null || fBundle == null) {
            return tool.fParameters.fLabel;
        }
        try {
            return XMLUtils.getString(fBundle, fName, tool.getName(), "Label");
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** Adds the tool into each of the tools it depends on; without one it is in no other. */
    public void addTool(ToolParameters parameters, Dependency... dependencies) {
        Tool tool = new Tool(this, parameters);
        fTools.put(tool.getName(), tool);
        for (Dependency dependency : dependencies) {
            insert(getTool(dependency.fToolName).fChildren, tool, dependency);
            getTool(dependency.fToolName).fireChildrenChanged();
        }
    }

    public void addSeparator(Dependency[] dependencies) {
        addTool(new ToolParameters("separator" + ++fSeparators).setType(ToolType.SEPARATOR), dependencies);
    }

    public void removeTool(String name, Dependency dependency) {
        Tool tool = getTool(name);
        getTool(dependency.fToolName).fChildren.remove(tool);
        fTools.remove(name);
        getTool(dependency.fToolName).fireChildrenChanged();
    }

    private void insert(List<Tool> children, Tool tool, Dependency dependency) {
        int reference = dependency.fReferenceToolName == null ? -1 : children.indexOf(getTool(dependency.fReferenceToolName));
        int index;
        switch (dependency.fPosition) {
            case START: index = 0; break;
            case BEFORE: index = reference; break;
            case AFTER: index = reference + 1; break;
            default: index = children.size(); break;
        }
        children.add(Math.max(0, Math.min(children.size(), index + dependency.fOffset)), tool);
    }
}
