/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The line number column beside a text component: it follows the component's documents, and its
 * current EditorUI, which a new kit replaces.
 */
public class GlyphGutter extends JComponent {
    private final JTextComponent fComponent;

    /**
     * This stub's gutter listens only to document and settings changes, and takes no mouse input;
     * the editor library's gutter also answers clicks by running the gutter actions that
     * ImplementationProvider supplies.
     */
    public GlyphGutter(EditorUI editorUI) {
        fComponent = editorUI.getComponent();
        setOpaque(true);
        DocumentListener lines = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        };
        fComponent.getDocument().addDocumentListener(lines);
        fComponent.addPropertyChangeListener("document", evt -> {
            if (evt.getOldValue() != null) {
                ((Document) evt.getOldValue()).removeDocumentListener(lines);
            }
            if (evt.getNewValue() != null) {
                ((Document) evt.getNewValue()).addDocumentListener(lines);
            }
            changed();
        });
        Settings.addSettingsChangeListener(evt -> SwingUtilities.invokeLater(this::changed));
    }

    /** Whether the kit's settings show the line numbers. */
    private boolean numbersVisible() {
        Class kit = Utilities.getKitClass(fComponent);
        return kit == null || SettingsUtil.getBoolean(kit, "line-number-visible", true);
    }

    private void changed() {
        revalidate();
        repaint();
    }

    private int lineCount() {
        return fComponent.getDocument().getDefaultRootElement().getElementCount();
    }

    public javax.accessibility.AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJComponent() {
            };
        }
        return accessibleContext;
    }

    public Dimension getPreferredSize() {
        JTextComponent c = fComponent;
        FontMetrics fm = getFontMetrics(c.getFont());
        int width = numbersVisible() ? fm.stringWidth(String.valueOf(lineCount())) + 10 : 0;
        return new Dimension(width, c.getPreferredSize().height);
    }

    /**
     * Only line numbers are painted here; the library's gutter also draws the annotation glyphs of
     * each line beside them.
     */
    protected void paintComponent(Graphics g) {
        JTextComponent c = fComponent;
        EditorUI ui = Utilities.getEditorUI(c);
        Coloring lc = ui == null ? null : ui.getColoring("line-number");
        g.setColor(lc != null && lc.getBackColor() != null ? lc.getBackColor() : getBackground());
        Rectangle clip = g.getClipBounds();
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(lc != null && lc.getForeColor() != null ? lc.getForeColor() : Color.gray);
        g.setFont(c.getFont());
        FontMetrics fm = g.getFontMetrics();
        javax.swing.text.Element root = c.getDocument().getDefaultRootElement();
        int shownY = -1;
        for (int i = 0; numbersVisible() && i < root.getElementCount(); i++) {
            try {
                Rectangle r = c.modelToView(root.getElement(i).getStartOffset());
                if (r == null || r.y > clip.y + clip.height) {
                    break;
                }
                if (r.y == shownY) {
                    continue; // a line that a collapsed fold hides
                }
                shownY = r.y;
                String n = String.valueOf(i + 1);
                g.drawString(n, getWidth() - 5 - fm.stringWidth(n), r.y + fm.getAscent());
            } catch (BadLocationException e) {
                break;
            }
        }
    }
}
