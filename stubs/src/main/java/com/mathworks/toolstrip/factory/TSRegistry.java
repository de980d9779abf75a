/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import java.util.HashMap;
import java.util.Map;

/** The tool sets that the toolstrips show, by name. */
public class TSRegistry {
    private final Map<String, TSToolSetContents> fToolSets = new HashMap<String, TSToolSetContents>();

    /** Puts the contents in place of the tool set's earlier contents of the same name. */
    public void replaceToolSetContents(TSToolSetContents contents) {
        fToolSets.put(contents.getName(), contents);
    }

    public TSToolSetContents getToolSetContents(String name) {
        return fToolSets.get(name);
    }
}
