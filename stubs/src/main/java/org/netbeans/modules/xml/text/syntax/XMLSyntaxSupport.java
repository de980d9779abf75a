/* Stand-in for the XML text module (org.netbeans.modules.xml.text): only the members this program calls. */
package org.netbeans.modules.xml.text.syntax;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/** Token services of an XML document, through its kit's lexer. */
public class XMLSyntaxSupport extends ExtSyntaxSupport {
    public XMLSyntaxSupport(BaseDocument doc) {
        super(doc);
    }

    /**
     * Unless simpleSearch, the name of a tag matches the other tag of its element, from its "<" to
     * its ">": a start tag its end tag, an end tag its start tag, passing over the elements nested
     * between; an empty element's tag matches nothing. Elsewhere brackets match.
     */
    public int[] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        TokenItem token = getTokenChain(offset, offset + 1);
        if (simpleSearch || token == null || token.getTokenID() != XMLDefaultTokenContext.TAG
                || !token.getImage().startsWith("<") || token.getImage().equals("</")) {
            return super.findMatchingBlock(offset, simpleSearch);
        }
        List<TokenItem> tags = new ArrayList<TokenItem>();
        for (TokenItem t = getTokenChain(0, getDocument().getLength()); t != null; t = t.getNext()) {
            if (t.getTokenID() == XMLDefaultTokenContext.TAG) {
                tags.add(t);
            }
        }
        int at = 0;
        while (tags.get(at).getOffset() != token.getOffset()) {
            at++;
        }
        boolean forward = !token.getImage().startsWith("</");
        String name = token.getImage().substring(forward ? 1 : 2);
        if (forward && isEmptyElement(tags, at)) {
            return null;
        }
        int depth = 0;
        for (int i = forward ? at + 1 : at - 1; i >= 0 && i < tags.size(); i += forward ? 1 : -1) {
            String image = tags.get(i).getImage();
            boolean same = image.equals((forward ? "<" : "</") + name) && !(forward && isEmptyElement(tags, i));
            boolean other = image.equals((forward ? "</" : "<") + name) && !(!forward && isEmptyElement(tags, i));
            if (other && depth == 0) {
                TokenItem end = i + 1 < tags.size() ? tags.get(i + 1) : tags.get(i);
                return new int[] {tags.get(i).getOffset(), end.getOffset() + end.getImage().length()};
            }
            depth += same ? 1 : other ? -1 : 0;
        }
        return null;
    }

    /** Whether the start tag at the index closes itself ("/>"). */
    private static boolean isEmptyElement(List<TokenItem> tags, int index) {
        return index + 1 < tags.size() && tags.get(index + 1).getImage().equals("/>");
    }
}
