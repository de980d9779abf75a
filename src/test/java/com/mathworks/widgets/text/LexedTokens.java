package com.mathworks.widgets.text;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/** Runs a lexer over text as the editor does, listing each token's id followed by its length. */
public final class LexedTokens {
    private LexedTokens() {
    }

    /** The tokens of the text lexed as one buffer. */
    public static List<Object> lex(Syntax syntax, String text) {
        return lex(syntax, text, 0);
    }

    /**
     * The tokens of the text lexed in two buffers split at the offset, the state of the end of the
     * first loaded for the second, as a document is lexed from a changed row on.
     */
    public static List<Object> lex(Syntax syntax, String text, int split) {
        char[] chars = text.toCharArray();
        List<Object> out = new ArrayList<>();
        Syntax.StateInfo info = null;
        if (split > 0) {
            syntax.load(null, chars, 0, split, false, -1);
            drain(syntax, out);
            info = syntax.createStateInfo();
            syntax.storeState(info);
        }
        syntax.load(info, chars, split, chars.length - split, true, -1);
        drain(syntax, out);
        return out;
    }

    /**
     * The tokens of each line, each lexed as a whole text of its own from the state the one
     * before ended in, as a tokenizer goes on from its last token.
     */
    public static List<Object> lexLines(Syntax syntax, String... lines) {
        List<Object> out = new ArrayList<>();
        Syntax.StateInfo info = null;
        for (String line : lines) {
            syntax.load(info, line.toCharArray(), 0, line.length(), true, -1);
            drain(syntax, out);
            info = syntax.createStateInfo();
            syntax.storeState(info);
        }
        return out;
    }

    private static void drain(Syntax syntax, List<Object> out) {
        for (TokenID id; (id = syntax.nextToken()) != null; ) {
            out.add(id);
            out.add(syntax.getTokenLength());
        }
    }
}
