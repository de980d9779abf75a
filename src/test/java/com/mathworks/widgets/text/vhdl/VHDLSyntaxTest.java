/*
 * Runs VHDLSyntax through the LexedTokens helpers and compares flat lists of token kind and length
 * pairs. A short design is checked whole and split at every offset. Further inputs cover a quote
 * used as the attribute mark, an unknown character, and a string cut off by its line end.
 */
package com.mathworks.widgets.text.vhdl;

import static com.mathworks.widgets.text.LexedTokens.lex;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.ERROR;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.IDENTIFIER;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.INCOMPLETE_STRING;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.KEYWORD;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.LINE_COMMENT;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.OPERATOR;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.STRING;
import static com.mathworks.widgets.text.vhdl.VHDLTokenContext.WHITESPACE;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VHDLSyntaxTest {
    /**
     * The design has a keyword in capitals (END), a doubled quote inside a string, a character
     * literal '1', and the attribute clk'EVENT.
     */
    private static final String DESIGN = "entity E is -- top\n  s <= \"0\"\"1\" & '1' when clk'EVENT;\nEND";

    @Test
    public void lexesKeywordsInAnyCaseCommentsStringsAndOperators() {
        // Traced: "<=" is two OPERATORs of 1 each; "\"0\"\"1\"" is one STRING of 6; '1' is a
        // STRING of 3; in clk'EVENT the quote is an OPERATOR and EVENT an IDENTIFIER of 5; the
        // final END is a KEYWORD of 3.
        assertEquals(Arrays.asList(KEYWORD, 6, WHITESPACE, 1, IDENTIFIER, 1, WHITESPACE, 1, KEYWORD, 2,
                WHITESPACE, 1, LINE_COMMENT, 6, WHITESPACE, 3,
                IDENTIFIER, 1, WHITESPACE, 1, OPERATOR, 1, OPERATOR, 1, WHITESPACE, 1, STRING, 6, WHITESPACE, 1,
                OPERATOR, 1, WHITESPACE, 1, STRING, 3, WHITESPACE, 1, KEYWORD, 4, WHITESPACE, 1,
                IDENTIFIER, 3, OPERATOR, 1, IDENTIFIER, 5, OPERATOR, 1, WHITESPACE, 1, KEYWORD, 3),
                lex(new VHDLSyntax(), DESIGN));
    }

    @Test
    public void aBufferMayEndAnywhereInAToken() {
        List<Object> whole = lex(new VHDLSyntax(), DESIGN);
        // Every split from 1 to length-1 must give the same list as lexing the whole text at once.
        for (int split = 1; split < DESIGN.length(); split++) {
            assertEquals("split at " + split, whole, lex(new VHDLSyntax(), DESIGN, split));
        }
    }

    @Test
    public void aQuoteAfterANameOrParenthesisIsTheAttributeMark() {
        // The quote after ")" is an OPERATOR followed by the IDENTIFIER length. The quote before
        // a, which has no closing quote, is also an OPERATOR followed by an IDENTIFIER.
        assertEquals(Arrays.asList(IDENTIFIER, 1, OPERATOR, 1, IDENTIFIER, 1, OPERATOR, 1, OPERATOR, 1,
                IDENTIFIER, 6, WHITESPACE, 1, OPERATOR, 1, IDENTIFIER, 1),
                lex(new VHDLSyntax(), "f(x)'length 'a"));
    }

    @Test
    public void anUnknownCharacterIsAnErrorAndAStringEndsWithItsLine() {
        // "$" is ERROR 1, and "\"ab" is INCOMPLETE_STRING 3 because the newline ends it; b on the
        // next line is lexed as usual.
        assertEquals(Arrays.asList(IDENTIFIER, 1, WHITESPACE, 1, ERROR, 1, WHITESPACE, 1, INCOMPLETE_STRING, 3,
                WHITESPACE, 1, IDENTIFIER, 1), lex(new VHDLSyntax(), "a $ \"ab\nb"));
    }
}
