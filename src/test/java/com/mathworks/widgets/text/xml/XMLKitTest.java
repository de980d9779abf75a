package com.mathworks.widgets.text.xml;

import static org.junit.Assert.assertEquals;

import com.mathworks.widgets.text.KitHost;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;

import org.junit.Test;
import org.netbeans.editor.BaseKit;

public class XMLKitTest {
    private static final String TEXT = "<root a=\"1\">\n  <b/><root>x</root>\n</root>\n";

    /** Runs the kit's action with the caret at dot; gives the selection as "mark-dot". */
    private static String run(JEditorPane pane, String action, int dot) {
        pane.setCaretPosition(dot);
        ((BaseKit) pane.getEditorKit()).getActionByName(action).actionPerformed(new ActionEvent(pane, 0, ""));
        return pane.getCaret().getMark() + "-" + pane.getCaret().getDot();
    }

    @Test
    public void matchingOnATagFindsTheOtherTagOfItsElement() throws Exception {
        JEditorPane pane = KitHost.pane(new DefaultXMLKit(), TEXT);
        int innerEnd = TEXT.indexOf("</root>") + 7;
        int outerEnd = TEXT.lastIndexOf("</root>") + 7;

        // start tag to end tag, over the element of the same name inside
        assertEquals(outerEnd + "-" + outerEnd, run(pane, "match-brace", 3));
        assertEquals(innerEnd + "-" + innerEnd, run(pane, "match-brace", TEXT.indexOf("<root>") + 2));
        // end tag back to its start tag, which selection-match-brace selects up to
        assertEquals((outerEnd - 3) + "-" + TEXT.indexOf('\n'), run(pane, "selection-match-brace", outerEnd - 3));
        // an empty element has no other tag
        assertEquals("17-17", run(pane, "match-brace", 17));
    }
}
