/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A read-only XML element, as the host's simple DOM parser hands it out. */
public class SimpleElement {
    private final Element fElement;

    SimpleElement(Element element) {
        fElement = element;
    }

    public String getTagName() {
        return fElement.getTagName();
    }

    /** The attribute's value, or null when the element has no such attribute. */
    public String getAttribute(String name) {
        return fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
    }

    /** The child elements (not deeper descendants) with the given tag, in document order. */
    public SimpleNodeList getChildrenByTagName(String tagName) {
        SimpleNodeList list = new SimpleNodeList();
        for (Node child = fElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && tagName.equals(((Element) child).getTagName())) {
                list.add(new SimpleElement((Element) child));
            }
        }
        return list;
    }
}
