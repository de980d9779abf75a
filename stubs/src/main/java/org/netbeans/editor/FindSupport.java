/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** Finds text in a component's document with the find properties ("find-what", "find-match-case"). */
public class FindSupport {
    private static final FindSupport INSTANCE = new FindSupport();

    private final Map<String, Object> fProperties = new HashMap<>();

    private FindSupport() {
        fProperties.putAll(getDefaultFindProperties());
    }

    public static FindSupport getFindSupport() {
        return INSTANCE;
    }

    public Map<String, Object> getDefaultFindProperties() {
        Map<String, Object> props = new HashMap<>();
        props.put("find-what", "");
        props.put("find-match-case", Boolean.FALSE);
        return props;
    }

    public synchronized void putFindProperty(String name, Object value) {
        fProperties.put(name, value);
    }

    public synchronized void putFindProperties(Map props) {
        fProperties.clear();
        fProperties.putAll(props);
    }

    public synchronized Object getFindProperty(String name) {
        return fProperties.get(name);
    }

    /**
     * Start and end of the first occurrence of the text searched for in [blockStartPos,
     * blockEndPos) from startPos on (backwards with oppositeDir), or null. props, when given,
     * stand instead of the current properties.
     */
    public int[] findInBlock(JTextComponent c, int startPos, int blockStartPos, int blockEndPos, Map props,
                             boolean oppositeDir) throws BadLocationException {
        Map p = props != null ? props : fProperties;
        String what = String.valueOf(p.get("find-what"));
        if (what.isEmpty()) {
            return null;
        }
        String block = c.getDocument().getText(blockStartPos, blockEndPos - blockStartPos);
        if (!Boolean.TRUE.equals(p.get("find-match-case"))) {
            block = block.toLowerCase();
            what = what.toLowerCase();
        }
        int from = startPos - blockStartPos;
        int i = oppositeDir ? block.lastIndexOf(what, from - what.length()) : block.indexOf(what, Math.max(0, from));
        return i < 0 ? null : new int[] {blockStartPos + i, blockStartPos + i + what.length()};
    }
}
