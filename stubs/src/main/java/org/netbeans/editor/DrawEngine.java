/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

/**
 * Lexes a document through its kit's Syntax, and works out the look of each fragment of text from
 * the kit's colorings and the document's draw layers, for painting and printing.
 */
final class DrawEngine {
    private DrawEngine() {
    }

    /** A token of the document. */
    static final class Tok implements TokenItem {
        final TokenID id;
        final TokenContextPath path;
        final int offset;
        final int length;
        private final String fImage;
        private final List<Tok> fAll;
        private final int fIndex;

        Tok(TokenID id, TokenContextPath path, int offset, int length, String image, List<Tok> all) {
            this.id = id;
            this.path = path;
            this.offset = offset;
            this.length = length;
            fImage = image;
            fAll = all;
            fIndex = all.size();
        }

        public TokenID getTokenID() {
            return id;
        }

        public TokenContextPath getTokenContextPath() {
            return path;
        }

        public int getOffset() {
            return offset;
        }

        public String getImage() {
            return fImage;
        }

        public TokenItem getNext() {
            return fIndex + 1 < fAll.size() ? fAll.get(fIndex + 1) : null;
        }

        public TokenItem getPrevious() {
            return fIndex > 0 ? fAll.get(fIndex - 1) : null;
        }

        public String toString() {
            return id + "[" + offset + "," + length + "]";
        }
    }

    /**
     * The state the lexer is in at the offset, which must start a row: the text before it is
     * lexed as one buffer whose end state is stored, as the library keeps the state at each row
     * start.
     */
    static Syntax.StateInfo stateAt(Syntax syntax, char[] chars, int rowStart) {
        syntax.load(null, chars, 0, rowStart, false, -1);
        while (syntax.nextToken() != null) {
            // tokens wholly before the row
        }
        Syntax.StateInfo info = syntax.createStateInfo();
        syntax.storeState(info);
        return info;
    }

    /**
     * The tokens that overlap the range. Lexing goes on from the state at the start of the row
     * of startOffset, as the library lexes a document piece by piece.
     */
    static List<Tok> lex(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        List<Tok> all = new ArrayList<>();
        int len = doc.getLength();
        char[] chars = doc.getChars(0, len);
        Syntax syntax = doc.getFreeSyntax();
        if (syntax == null) {
            if (len > 0) {
                all.add(new Tok(null, null, 0, len, new String(chars), all));
            }
            return all;
        }
        int rowStart = new String(chars).lastIndexOf('\n', startOffset - 1) + 1;
        Syntax.StateInfo info = rowStart == 0 ? null : stateAt(syntax, chars, rowStart);
        syntax.load(info, chars, rowStart, len - rowStart, true, -1);
        for (TokenID id; (id = syntax.nextToken()) != null; ) {
            int off = syntax.getTokenOffset();
            int tlen = syntax.getTokenLength();
            if (off >= endOffset && !(off == startOffset && endOffset == startOffset)) {
                break;
            }
            if (off + tlen > startOffset || tlen == 0 && off == startOffset) {
                all.add(new Tok(id, syntax.getTokenContextPath(), off, tlen, new String(chars, off, tlen), all));
            }
        }
        return all;
    }

    /** The look of a fragment; starts as the default coloring, then the token's, then the layers'. */
    static final class Ctx implements DrawContext {
        Color fore, back, underline, wave, strike, top;
        Font font;
        int fragOffset, fragLength;
        TokenID tokenID;
        TokenContextPath path;
        boolean bol;
        final EditorUI editorUI;
        final BaseDocument doc;

        Ctx(BaseDocument doc, EditorUI editorUI) {
            this.doc = doc;
            this.editorUI = editorUI;
        }

        public Color getForeColor() { return fore; }
        public void setForeColor(Color c) { fore = c; }
        public Color getBackColor() { return back; }
        public void setBackColor(Color c) { back = c; }
        public Color getUnderlineColor() { return underline; }
        public void setUnderlineColor(Color c) { underline = c; }
        public Color getWaveUnderlineColor() { return wave; }
        public void setWaveUnderlineColor(Color c) { wave = c; }
        public Color getStrikeThroughColor() { return strike; }
        public void setStrikeThroughColor(Color c) { strike = c; }
        public Color getTopBorderLineColor() { return top; }
        public void setTopBorderLineColor(Color c) { top = c; }
        public Font getFont() { return font; }
        public void setFont(Font f) { font = f; }
        public int getFragmentOffset() { return fragOffset; }
        public int getFragmentLength() { return fragLength; }
        public TokenID getTokenID() { return tokenID; }
        public TokenContextPath getTokenContextPath() { return path; }
        public boolean isBOL() { return bol; }
        public EditorUI getEditorUI() { return editorUI; }
        public BaseDocument getDocument() { return doc; }
    }

    /** One piece of text in one look. */
    interface FragmentSink {
        void fragment(int offset, String text, Ctx ctx);

        void eol(int lineIndex);
    }

    /**
     * Cuts the text between the offsets into fragments at token, line and layer activity changes
     * and gives each with its look; a fragment ending a line is followed by eol.
     */
    static void draw(BaseDocument doc, EditorUI editorUI, boolean printing, Font defaultFont,
                     int startOffset, int endOffset, FragmentSink sink) throws BadLocationException {
        Class kit = doc.getKitClass();
        Coloring def = SettingsUtil.getColoring(kit, SettingsNames.DEFAULT_COLORING, printing);
        if (def == null && printing) {
            def = SettingsUtil.getColoring(kit, SettingsNames.DEFAULT_COLORING, false);
        }
        DrawLayer[] layers = editorUI == null ? doc.getDrawLayers() : doc.fLayers.with(editorUI.fLayers);
        Ctx ctx = new Ctx(doc, editorUI);
        for (DrawLayer l : layers) {
            l.init(ctx);
        }
        String text = doc.getText(0, doc.getLength());
        List<Tok> toks = lex(doc, startOffset, endOffset);
        int pos = startOffset;
        int ti = 0;
        while (pos < endOffset) {
            while (ti < toks.size() && toks.get(ti).offset + toks.get(ti).length <= pos) {
                ti++;
            }
            Tok tok = ti < toks.size() && toks.get(ti).offset <= pos ? toks.get(ti) : null;
            int lineEnd = text.indexOf('\n', pos);
            if (lineEnd < 0 || lineEnd > endOffset) {
                lineEnd = endOffset;
            }
            int end = lineEnd;
            if (tok != null) {
                end = Math.min(end, tok.offset + tok.length);
            } else if (ti < toks.size()) {
                end = Math.min(end, Math.max(pos + 1, toks.get(ti).offset));
            }
            int rowStart = text.lastIndexOf('\n', pos - 1) + 1;
            ctx.bol = pos == rowStart;
            ctx.fragOffset = pos;
            ctx.fragLength = end - pos;
            ctx.tokenID = tok == null ? null : tok.id;
            ctx.path = tok == null ? null : tok.path;
            ctx.fore = def == null ? null : def.getForeColor();
            ctx.back = def == null ? null : def.getBackColor();
            ctx.font = def != null && def.getFont() != null ? def.getFont() : defaultFont;
            ctx.underline = ctx.wave = ctx.strike = ctx.top = null;
            if (tok != null && tok.id != null && tok.path != null) {
                Coloring c = SettingsUtil.getColoring(kit, tok.path.getFullTokenName(tok.id), printing);
                if (c == null && tok.id.getCategory() != null) {
                    c = SettingsUtil.getColoring(kit, tok.path.getFullTokenName(tok.id.getCategory()), printing);
                }
                if (c != null) {
                    c.apply(ctx);
                }
            }
            for (DrawLayer l : layers) {
                MarkChain chain = doc.fChains.get(l.getName());
                MarkFactory.DrawMark mark = chain == null ? null : chain.getMarkAt(rowStart);
                for (MarkFactory.DrawMark m : doc.drawMarks(l.getName())) {
                    if (m.getOffset() <= pos && (mark == null || m.getOffset() >= mark.getOffset())) {
                        mark = m;
                    } else if (m.getOffset() > pos && m.getOffset() < end) {
                        end = m.getOffset();
                        ctx.fragLength = end - pos;
                    }
                }
                if (l.isActive(ctx, mark)) {
                    l.updateContext(ctx);
                }
                int change = l.getNextActivityChangeOffset();
                if (change > pos && change < end) {
                    end = change;
                    ctx.fragLength = end - pos;
                }
            }
            if (end > pos) {
                sink.fragment(pos, text.substring(pos, end), ctx);
            }
            pos = end;
            // Neither extendsEOL nor extendsEmptyLine is asked here, and eol carries no look, so
            // layer backgrounds stop at the last character of a line and skip empty lines. The
            // library lets such layers paint past the line end and across empty lines.
            if (pos == lineEnd && pos < endOffset) {
                sink.eol(0);
                pos++;
            }
        }
    }

    static void print(BaseDocument doc, PrintContainer container, boolean usePrintColoringMap,
                      boolean lineNumberEnabled, int startOffset, int endOffset) throws BadLocationException {
        Coloring def = SettingsUtil.getColoring(doc.getKitClass(), SettingsNames.DEFAULT_COLORING, usePrintColoringMap);
        Font font = def != null && def.getFont() != null ? def.getFont() : new Font(Font.MONOSPACED, Font.PLAIN, 10);
        int firstLine = Utilities.getLineOffset(doc, startOffset);
        int lastLine = Utilities.getLineOffset(doc, endOffset);
        int width = String.valueOf(lastLine + 1).length();
        int[] line = {firstLine};
        boolean[] empty = {true};
        if (lineNumberEnabled) {
            addLineNumber(container, font, def, line[0], width);
        }
        EditorUI printUI = new EditorUI(doc, usePrintColoringMap, lineNumberEnabled);
        draw(doc, printUI, usePrintColoringMap, font, startOffset, endOffset, new FragmentSink() {
            public void fragment(int offset, String text, Ctx ctx) {
                container.add(text.toCharArray(), ctx.font, ctx.fore == null ? Color.black : ctx.fore, ctx.back);
                empty[0] = false;
            }

            public void eol(int ignored) {
                if (empty[0] && container.initEmptyLines()) {
                    container.add(new char[0], font, Color.black, null);
                }
                container.eol();
                empty[0] = true;
                line[0]++;
                if (lineNumberEnabled) {
                    addLineNumber(container, font, def, line[0], width);
                }
            }
        });
        if (empty[0] && container.initEmptyLines()) {
            container.add(new char[0], font, Color.black, null);
        }
        container.eol();
    }

    private static void addLineNumber(PrintContainer container, Font font, Coloring def, int line, int width) {
        String n = String.valueOf(line + 1);
        StringBuilder sb = new StringBuilder();
        for (int i = n.length(); i < width; i++) {
            sb.append(' ');
        }
        sb.append(n).append(' ');
        container.add(sb.toString().toCharArray(), font, Color.black, null);
    }
}
