/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/** Lets the keyboard follow links in an HTML pane: Enter on a link activates it. */
public class JEditorPaneHyperlinkHandler {
    private final JEditorPane fPane;
    private final KeyListener fKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                activateLinkAt(fPane.getCaretPosition());
            }
        }
    };

    public JEditorPaneHyperlinkHandler(JEditorPane pane) {
        fPane = pane;
        addListeners();
    }

    /** Installs the listeners; installing them again leaves one set in place. */
    public void addListeners() {
        fPane.removeKeyListener(fKeyListener);
        fPane.addKeyListener(fKeyListener);
    }

    private void activateLinkAt(int offset) {
        if (fPane.getDocument() instanceof HTMLDocument) {
            Element element = ((HTMLDocument) fPane.getDocument()).getCharacterElement(offset);
            AttributeSet anchor = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
            if (anchor != null) {
                String href = (String) anchor.getAttribute(HTML.Attribute.HREF);
                fPane.fireHyperlinkUpdate(
                        new HyperlinkEvent(fPane, HyperlinkEvent.EventType.ACTIVATED, null, href, element));
            }
        }
    }
}
