/*
 * Checks that M text is lexed into the expected MTokenContext tokens and that MatlabSyntaxSupport
 * matches keyword blocks and brackets. A small kit ties MSyntax to the M token manager, documents
 * are built on it, and a helper prints each non-whitespace token as its constant name and text.
 * The second test checks that MTokenUtils joins rows of a statement continued with "..." or held
 * open by brackets, and tells apart old-style files, where functions have no end, from new-style
 * files with nested functions or classdef.
 */
package com.mathworks.widgets.text.matlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.text.mcode.MSyntax;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTokenManager;
import com.mathworks.widgets.text.mcode.MTokenUtils;

import java.lang.reflect.Field;

import javax.swing.text.Document;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtKit;

public class MatlabSyntaxTest {
    /** The host's part: a kit whose documents lex with the M syntax and match blocks through the M token manager. */
    public static class MHostKit extends ExtKit {
        @Override
        public Syntax createSyntax(Document doc) {
            return new MSyntax();
        }

        @Override
        public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
            // Block matching goes through the shared MTokenManager instance.
            return new MatlabSyntaxSupport(doc, MTokenManager.getInstance());
        }
    }

    private static BaseDocument document(String text) throws Exception {
        BaseDocument doc = new BaseDocument(MHostKit.class, false);
        doc.insertString(0, text, null);
        return doc;
    }

    /** The document's tokens but whitespace, each as the name of its MTokenContext constant and its text. */
    private static String tokens(BaseDocument doc) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Walks the whole document's token chain from offset 0 to its length, one TokenItem at a
        // time.
        for (TokenItem t = doc.getSyntaxSupport().getTokenChain(0, doc.getLength()); t != null; t = t.getNext()) {
            if (t.getTokenID() != MTokenContext.WHITESPACE) {
                // Finds the constant's name by comparing the token ID by identity with every
                // public static field of MTokenContext.
                for (Field f : MTokenContext.class.getFields()) {
                    if (f.get(null) == t.getTokenID()) {
                        sb.append(f.getName());
                    }
                }
                // Newlines are stripped from the token text, so a row-ending token prints as, for
                // example, "NEWLINE()" or "IEOL()".
                sb.append('(').append(t.getImage().replace("\n", "")).append(") ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Holds one of each construct the lexer must tell apart: a cell title, a function, a quote
     * after a variable used as transpose, a doubled quote inside a string, a block comment,
     * command syntax, a shell escape, a continuation, "end" as an index, and an unterminated
     * string.
     */
    private static final String CODE =
            "%% Setup\n"
            + "function y = f(x)\n"
            + "if x > 1, y = {'}', x'}; else y = 'it''s'; end\n"
            + "%{\n"
            + "not = code\n"
            + "%}\n"
            + "hold on % note\n"
            + "!ls -l\n"
            + "s = \"str\" + [a 'b'] ... more\n"
            + "  ; v = x(end); t = 'open\n"
            + "end\n";

    @Test
    public void aDocumentLexesIntoTheMTokensAndItsBlocksMatch() throws Exception {
        BaseDocument doc = document(CODE);
        // Among the expected tokens, "x'" inside braces yields PLAIN("'"), "on" after "hold" is
        // DUAL, and the text after "..." is a LINE_COMMENT. The "end" inside "x(end)" is lexed as
        // ERROR, and "'open" with no closing quote is INCOMPLETE_STRING_LITERAL.
        assertEquals("CPAD(%% Setup) NEWLINE() "
                + "FUNCTION(function) IDENTIFIER(y) PLAIN(=) IDENTIFIER(f) LPAREN(() IDENTIFIER(x) RPAREN()) IEOL() "
                + "IF(if) IDENTIFIER(x) PLAIN(>) PLAIN(1) CEOL(,) IDENTIFIER(y) PLAIN(=) LBRACE({) STRING_LITERAL('}') "
                + "COMMA(,) IDENTIFIER(x) PLAIN(') RBRACE(}) SEOL(;) ELSE(else) IDENTIFIER(y) PLAIN(=) "
                + "STRING_LITERAL('it''s') SEOL(;) END(end) IEOL() "
                + "BLKSTART(%{) NEWLINE() BLKCOM(not = code) NEWLINE() BLKEND(%}) NEWLINE() "
                + "IDENTIFIER(hold) DUAL(on) LINE_COMMENT(% note) IEOL() BANG(!ls -l) IEOL() "
                + "IDENTIFIER(s) PLAIN(=) STRING_LITERAL(\"str\") PLAIN(+) LBRACKET([) IDENTIFIER(a) STRING_LITERAL('b') "
                + "RBRACKET(]) DOTDOTDOT(...) LINE_COMMENT(more) NEWLINE() SEOL(;) IDENTIFIER(v) PLAIN(=) "
                + "IDENTIFIER(x) LPAREN(() ERROR(end) RPAREN()) SEOL(;) IDENTIFIER(t) PLAIN(=) "
                + "INCOMPLETE_STRING_LITERAL('open) IEOL() END(end) IEOL()", tokens(doc));

        MatlabSyntaxSupport support = (MatlabSyntaxSupport) doc.getSyntaxSupport();
        int ifAt = CODE.indexOf("if x");
        // The first "end\n" is the one closing the if on the third row; lastEnd is the function's
        // closing "end" on the final row.
        int innerEnd = CODE.indexOf("end\n");
        int lastEnd = CODE.lastIndexOf("end");
        int function = CODE.indexOf("function");
        // An offset one character into "end" still finds the opening "if", returned as its
        // two-character range.
        assertArrayEquals(new int[] {ifAt, ifAt + 2}, support.findMatchingBlock(innerEnd + 1, false));
        assertArrayEquals(new int[] {innerEnd, innerEnd + 3}, support.findMatchingBlock(ifAt, false));
        // From "else", matching goes back to the "if" of the same block rather than forward to its
        // end.
        assertArrayEquals(new int[] {ifAt, ifAt + 2}, support.findMatchingBlock(CODE.indexOf("else"), false));
        // The final "end" matches "function", whose range is its eight characters.
        assertArrayEquals(new int[] {function, function + 8}, support.findMatchingBlock(lastEnd, false));
        // the bracket in the string is passed over
        int brace = CODE.indexOf('{');
        // indexOf("x'}") + 2 is the "}" that really closes the brace, not the one in the "'}'"
        // string earlier on the row.
        int close = CODE.indexOf("x'}") + 2;
        assertArrayEquals(new int[] {close, close + 1}, support.findMatchingBlock(brace, false));
        assertArrayEquals(new int[] {brace, brace + 1}, support.findMatchingBlock(close, false));
        // the end of an index closes no block
        assertNull(support.findMatchingBlock(CODE.indexOf("end)"), false));
    }

    @Test
    public void theLexerStateCarriesContinuationsBracketsAndFunctionStyleFromRowToRow() throws Exception {
        // Row 0 opens a bracket and continues with "...", so the statement runs to "4];" on row 2
        // before "y = 1;" starts a new one.
        String text = "x = [1 2 ...\n  3\n  4];\ny = 1;\n";
        BaseDocument doc = document(text);
        // Any offset on a continued row maps back to offset 0, where the statement begins.
        assertEquals(0, MTokenUtils.getMLineStart(doc, text.indexOf("4")));
        assertEquals(text.indexOf("\ny"), MTokenUtils.getMLineEnd(doc, 0));
        // For a statement held on one row, the start is that row's first character.
        assertEquals(text.indexOf("y = 1"), MTokenUtils.getMLineStart(doc, text.indexOf("y = 1") + 2));

        // Two functions with no nested end count as old style; the "end" here closes the if.
        assertFalse(MTokenUtils.isNewStyle(document("function a\nif x\nend\nfunction b\nx = 1;\n")));
        assertTrue(MTokenUtils.isNewStyle(document("function a\n  function b\n  end\nend\n")));
        assertTrue(MTokenUtils.isNewStyle(document("classdef C\nend")));
    }
}
