/*
 * Puts the plain-text kit on a pane and checks its content type, how it splits text into tokens,
 * that MWKit's common kill-line action works on it, and that the kit is modifiable.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.text.plain.DefaultPlainKit;
import com.mathworks.widgets.text.plain.PlainKit;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.plain.PlainTokenContext;

public class PlainKitTest {
    @Test
    public void plainTextGetsTheCommonActionsAndOneTokenPerLinePart() throws Exception {
        JEditorPane pane = KitHost.pane(new DefaultPlainKit(), "hello world\nbye");
        assertEquals(PlainKit.PLAIN_MIME_TYPE, pane.getContentType());
        BaseDocument doc = (BaseDocument) pane.getDocument();

        // From offset 0, "hello world" is one TEXT token, the line break is an EOL token, and
        // "bye" is the next TEXT token.
        TokenItem t = doc.getSyntaxSupport().getTokenChain(0, doc.getLength());
        assertEquals(PlainTokenContext.TEXT, t.getTokenID());
        assertEquals("hello world", t.getImage());
        assertEquals(PlainTokenContext.EOL, t.getNext().getTokenID());
        assertEquals("bye", t.getNext().getNext().getImage());

        // Offset 12 is the start of "bye". kill-line deletes from there to the end of the row, so
        // the line break before it stays.
        pane.setCaretPosition(12);
        ((BaseKit) pane.getEditorKit()).getActionByName("kill-line")
                .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("hello world\n", pane.getText());
        assertTrue(((MWKit) pane.getEditorKit()).isModifiable());
    }
}
