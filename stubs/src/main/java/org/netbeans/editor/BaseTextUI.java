/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.View;

/**
 * The UI of a text component on a BaseKit: it holds the EditorUI that the kit makes, and paints
 * each token of the text in the coloring that the kit's settings give it, as changed by the
 * document's draw layers.
 */
public class BaseTextUI extends BasicTextUI {
    private EditorUI fEditorUI;

    public BaseTextUI() {
    }

    public EditorUI getEditorUI() {
        return fEditorUI;
    }

    protected String getPropertyPrefix() {
        return "EditorPane";
    }

    public void installUI(JComponent c) {
        BaseKit kit = Utilities.getKit((JTextComponent) c);
        fEditorUI = kit != null ? kit.createEditorUI() : new EditorUI();
        super.installUI(c);
        fEditorUI.installUI((JTextComponent) c);
    }

    public void uninstallUI(JComponent c) {
        fEditorUI.uninstallUI((JTextComponent) c);
        super.uninstallUI(c);
    }

    /**
     * The kit's keymap: typed keys run the kit's default-typed action, and each key of the editor
     * input map of the look and feel runs the kit's action of that name.
     */
    protected Keymap createKeymap() {
        BaseKit kit = Utilities.getKit(getComponent());
        Object keys = UIManager.get(getPropertyPrefix() + ".focusInputMap");
        if (kit == null || !(keys instanceof InputMap)) {
            return super.createKeymap();
        }
        Keymap map = JTextComponent.addKeymap(null, null);
        map.setDefaultAction(kit.getActionByName(BaseKit.defaultKeyTypedAction));
        for (KeyStroke key : ((InputMap) keys).allKeys()) {
            Action a = kit.getActionByName(String.valueOf(((InputMap) keys).get(key)));
            if (a != null) {
                map.addActionForKeyStroke(key, a);
            }
        }
        return map;
    }

    /** The offset of the start of the line at the y coordinate. */
    public int getPosFromY(int y) throws BadLocationException {
        JTextComponent c = getComponent();
        int pos = viewToModel(c, new java.awt.Point(0, y));
        return javax.swing.text.Utilities.getRowStart(c, pos);
    }

    /** The component's own kit, which reads and writes its documents. */
    public javax.swing.text.EditorKit getEditorKit(JTextComponent tc) {
        BaseKit kit = Utilities.getKit(tc);
        return kit != null ? kit : super.getEditorKit(tc);
    }

    protected Caret createCaret() {
        BaseKit kit = Utilities.getKit(getComponent());
        return kit != null ? kit.createCaret() : super.createCaret();
    }

    /** Also draws the right margin: a line after the kit's text limit width of columns, when shown. */
    protected void paintSafely(java.awt.Graphics g) {
        super.paintSafely(g);
        JTextComponent c = getComponent();
        Class kit = Utilities.getKitClass(c);
        if (kit != null && SettingsUtil.getBoolean(kit, "text-limit-line-visible", false)) {
            Object color = Settings.getValue(kit, "text-limit-line-color");
            g.setColor(color instanceof Color ? (Color) color : Color.lightGray);
            int x = c.getInsets().left + SettingsUtil.getInteger(kit, "text-limit-width", 80)
                * c.getFontMetrics(c.getFont()).charWidth(' ');
            g.drawLine(x, 0, x, c.getHeight());
        }
    }

    public View create(Element elem) {
        return new DrawView(elem);
    }

    /** Paints the text fragment by fragment, each in its look. */
    private final class DrawView extends FoldedView {
        DrawView(Element elem) {
            super(elem);
        }

        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            return drawFragments(g, x, y, p0, p1, false);
        }

        protected float drawSelectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            return drawFragments(g, x, y, p0, p1, true);
        }

        private float drawFragments(Graphics2D g, float x, float y, int p0, int p1, boolean selected)
                throws BadLocationException {
            JTextComponent c = getComponent();
            if (!(c.getDocument() instanceof BaseDocument) || p0 >= p1) {
                return selected ? super.drawSelectedText(g, x, y, p0, p1) : super.drawUnselectedText(g, x, y, p0, p1);
            }
            float[] pos = {x};
            Font base = c.getFont();
            DrawEngine.draw((BaseDocument) c.getDocument(), fEditorUI, false, base, p0, p1, new DrawEngine.FragmentSink() {
                public void fragment(int offset, String text, DrawEngine.Ctx ctx) {
                    Font f = ctx.font != null ? ctx.font : base;
                    g.setFont(f);
                    FontMetrics fm = g.getFontMetrics();
                    int w = fm.stringWidth(text.replace('\t', ' '));
                    if (text.indexOf('\t') >= 0) {
                        try {
                            w = (int) (javax.swing.text.Utilities.getTabbedTextWidth(
                                    new javax.swing.text.Segment(text.toCharArray(), 0, text.length()), fm, (int) pos[0],
                                    DrawView.this, offset));
                        } catch (RuntimeException e) {
                            // keep the plain width
                        }
                    }
                    if (ctx.back != null && !selected && !ctx.back.equals(c.getBackground())) {
                        g.setColor(ctx.back);
                        g.fillRect((int) pos[0], (int) y - fm.getAscent(), w, fm.getHeight());
                    }
                    Color fore = selected ? c.getSelectedTextColor() : ctx.fore;
                    g.setColor(fore != null ? fore : c.getForeground());
                    javax.swing.text.Segment seg = new javax.swing.text.Segment(text.toCharArray(), 0, text.length());
                    float end = javax.swing.text.Utilities.drawTabbedText(seg, pos[0], y, g, DrawView.this, offset);
                    if (ctx.underline != null) {
                        g.setColor(ctx.underline);
                        g.drawLine((int) pos[0], (int) y + 1, (int) end, (int) y + 1);
                    }
                    if (ctx.wave != null) {
                        g.setColor(ctx.wave);
                        for (int i = (int) pos[0]; i < (int) end; i += 4) {
                            g.drawLine(i, (int) y + 2, i + 2, (int) y);
                            g.drawLine(i + 2, (int) y, i + 4, (int) y + 2);
                        }
                    }
                    // The strike-through color that colorings and layers put into the context is
                    // never drawn in this stub, while the library's painter draws a line through
                    // such text.
                    if (ctx.top != null) {
                        g.setColor(ctx.top);
                        g.drawLine((int) pos[0], (int) y - fm.getAscent(), (int) end, (int) y - fm.getAscent());
                    }
                    pos[0] = end;
                }

                // Only a fragment's own text is painted, and nothing is drawn at a line end, so no
                // layer's look reaches past the last character of a line. In the library, a layer
                // whose extendsEOL returns true carries its background on to the edge of the
                // window.
                public void eol(int ignored) {
                }
            });
            return pos[0];
        }
    }
}
