/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * What a toolstrip tab holds: sections, each with tools of named tool sets. Written as XML: a
 * "tab" element with an id and a title, its "section" elements with an id and a title, and their
 * "tool" elements with an id and the toolset they come from. A tab may name the context it belongs
 * to ("context") and the tab or gallery that it adds its tools to ("contribute_to").
 */
public class TSTabConfiguration {
    /** A tool of a section, which may be hidden. */
    public static class Tool {
        private final String fName;
        private final String fToolSetName;
        private boolean fVisible = true;

        Tool(String name, String toolSetName) {
            fName = name;
            fToolSetName = toolSetName;
        }

        public String getName() {
            return fName;
        }

        public String getToolSetName() {
            return fToolSetName;
        }

        public boolean isVisible() {
            return fVisible;
        }

        public void setVisible(boolean visible) {
            fVisible = visible;
        }
    }

    /** A section of the tab. */
    public static class Section {
        private final String fName;
        private final String fTitle;
        private final List<Tool> fTools = new ArrayList<Tool>();

        Section(String name, String title) {
            fName = name;
            fTitle = title;
        }

        public String getName() {
            return fName;
        }

        public String getTitle() {
            return fTitle;
        }

        public List<Tool> getTools() {
            return fTools;
        }
    }

    private final String fName;
    private final String fTitle;
    private final String fContextName;
    private final String fContributeToName;
    private final List<Section> fSections = new ArrayList<Section>();

    public TSTabConfiguration(SimpleElement element) throws DataFormatException {
        fName = XMLUtils.readIdAttribute(element, "tab");
        fTitle = element.getAttribute("title");
        fContextName = element.getAttribute("context");
        fContributeToName = element.getAttribute("contribute_to");
        if (fName == null) {
            throw new DataFormatException("tab missing id attribute");
        }
        SimpleNodeList sections = element.getChildrenByTagName("section");
        for (int i = 0; i < sections.getLength(); i++) {
            SimpleElement sectionElement = sections.item(i);
            Section section = new Section(XMLUtils.readIdAttribute(sectionElement, "section"),
                                          sectionElement.getAttribute("title"));
            SimpleNodeList tools = sectionElement.getChildrenByTagName("tool");
            for (int j = 0; j < tools.getLength(); j++) {
                section.fTools.add(new Tool(XMLUtils.readIdAttribute(tools.item(j), "tool"),
                                            tools.item(j).getAttribute("toolset")));
            }
            fSections.add(section);
        }
    }

    public String getName() {
        return fName;
    }

    public String getTitle() {
        return fTitle;
    }

    /** The title, or an empty text for a tab without one. */
    public String getLabel() {
        return fTitle == null ? "" : fTitle;
    }

    public String getContextName() {
        return fContextName;
    }

    public String getContributeToName() {
        return fContributeToName;
    }

    public List<Section> getSections() {
        return fSections;
    }

    /** The tool of that name and tool set in the section, or null. */
    public Tool findTool(String sectionName, String toolName, String toolSetName) {
        for (Section section : fSections) {
            if (section.getName().equals(sectionName)) {
                for (Tool tool : section.fTools) {
                    if (tool.fName.equals(toolName) && tool.fToolSetName.equals(toolSetName)) {
                        return tool;
                    }
                }
            }
        }
        return null;
    }
}
