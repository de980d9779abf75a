/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Where a tool stands in the toolstrip: its tab, its section, and the tools on the way to it, the
 * tool itself last. A common tool is the same tool on every tab, so its path equals any other path
 * to the same tool of the same tool set.
 */
public final class TSToolPath {
    private final String fTabName;
    private final String fSectionName;
    private final List<String> fTools;
    private final String fToolSetName;
    private final boolean fCommon;

    public TSToolPath(String tabName, String sectionName) {
        this(tabName, sectionName, Collections.<String>emptyList(), null, false);
    }

    private TSToolPath(String tabName, String sectionName, List<String> tools, String toolSetName, boolean common) {
        fTabName = tabName;
        fSectionName = sectionName;
        fTools = tools;
        fToolSetName = toolSetName;
        fCommon = common;
    }

    /** The path to the tool, which stands in the tool set, under the tools of this path. */
    public TSToolPath appendTool(String toolName, String toolSetName, boolean common) {
        List<String> tools = new ArrayList<String>(fTools);
        tools.add(toolName);
        return new TSToolPath(fTabName, fSectionName, tools, toolSetName, common);
    }

    public String getTabName() {
        return fTabName;
    }

    /** The tools on the way to the tool; -1 when the path names no tool. */
    public int getAncestorCount() {
        return fTools.size() - 1;
    }

    /** The tool at that depth: 0 is the outermost, getAncestorCount() the tool itself. */
    public String getAncestorTool(int index) {
        return fTools.get(index);
    }

    public String getToolName() {
        return fTools.isEmpty() ? null : fTools.get(fTools.size() - 1);
    }

    public String getToolSetName() {
        return fToolSetName;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TSToolPath)) {
            return false;
        }
        TSToolPath path = (TSToolPath) other;
        if (fCommon || path.fCommon) {
            return fCommon == path.fCommon && Objects.equals(fToolSetName, path.fToolSetName)
                   && Objects.equals(getToolName(), path.getToolName());
        }
        return Objects.equals(fTabName, path.fTabName) && Objects.equals(fSectionName, path.fSectionName)
               && fTools.equals(path.fTools) && Objects.equals(fToolSetName, path.fToolSetName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fToolSetName, getToolName());
    }
}
