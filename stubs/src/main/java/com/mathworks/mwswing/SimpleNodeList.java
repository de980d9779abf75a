/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.List;

/** The elements a SimpleElement query found. */
public class SimpleNodeList {
    private final List<SimpleElement> fItems = new ArrayList<SimpleElement>();

    void add(SimpleElement element) {
        fItems.add(element);
    }

    public int getLength() {
        return fItems.size();
    }

    public SimpleElement item(int index) {
        return fItems.get(index);
    }
}
