/*
 * Runs TLCSyntax through the LexedTokens helpers and compares flat lists of token kind and length
 * pairs. A template with a directive line, an output line with an expansion, a block comment and a
 * C-like output line is checked whole and at every split point. Smaller inputs cover a block
 * comment that runs on into the next lexed line, strings and expansions cut off by a line end, and
 * a block comment inside a directive's arguments.
 */
package com.mathworks.widgets.text.tlc;

import static com.mathworks.widgets.text.LexedTokens.lex;
import static com.mathworks.widgets.text.LexedTokens.lexLines;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.BLOCK_COMMENT;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.COMMAND;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.ERROR;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.LINE_COMMENT;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.STRING_LITERAL;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.TEXT;
import static com.mathworks.widgets.text.tlc.TLCTokenContext.TOKEN_EXPANSION;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TLCSyntaxTest {
    /**
     * The last line holds a '%' inside an output string, which the lexer reads as TEXT and not as
     * a command.
     */
    private static final String TEMPLATE =
            "%if x == \"a\" %% why\n  int y = %<y>;\n/% note %/\nprintf(\"%d\");";

    @Test
    public void lexesCommandsStringsCommentsExpansionsAndOutputText() {
        // a '%' inside a line of output text starts no command
        assertEquals(Arrays.asList(COMMAND, 3, TEXT, 6, STRING_LITERAL, 3, TEXT, 1, LINE_COMMENT, 6, TEXT, 1,
                TEXT, 2, TEXT, 8, TOKEN_EXPANSION, 4, TEXT, 2,
                BLOCK_COMMENT, 10, TEXT, 1,
                TEXT, 8, TEXT, 5), lex(new TLCSyntax(), TEMPLATE));
    }

    @Test
    public void aBufferMayEndAnywhereInAToken() {
        List<Object> whole = lex(new TLCSyntax(), TEMPLATE);
        // Every split from 1 to length-1 must give the same list as lexing the whole text at once.
        for (int split = 1; split < TEMPLATE.length(); split++) {
            assertEquals("split at " + split, whole, lex(new TLCSyntax(), TEMPLATE, split));
        }
    }

    @Test
    public void aBlockCommentLeftOpenGoesOnInTheTextLexedNext() {
        // "a /% one" gives TEXT 2 and BLOCK_COMMENT 6. The next line continues the comment up to
        // "%/", 6 characters, and " b" is TEXT 2.
        assertEquals(Arrays.asList(TEXT, 2, BLOCK_COMMENT, 6, BLOCK_COMMENT, 6, TEXT, 2),
                lexLines(new TLCSyntax(), "a /% one", "two %/ b"));
    }

    @Test
    public void aStringOrExpansionThatItsLineEndsIsAnError() {
        // Traced: "%assign" COMMAND 7, " s = " TEXT 5, the unclosed "\"abc" ERROR 4, a newline,
        // the unclosed "%<x" ERROR 3, a newline, then "y".
        assertEquals(Arrays.asList(COMMAND, 7, TEXT, 5, ERROR, 4, TEXT, 1, ERROR, 3, TEXT, 1, TEXT, 1),
                lex(new TLCSyntax(), "%assign s = \"abc\n%<x\ny"));
    }

    @Test
    public void aBlockCommentClosedOnItsDirectiveLineLeavesTheArgumentsGoingOn() {
        // "%error" is COMMAND 6 and "/% c %/" is BLOCK_COMMENT 7; after it the string argument
        // "\"s\"" is still lexed as STRING_LITERAL 3.
        assertEquals(Arrays.asList(COMMAND, 6, TEXT, 1, BLOCK_COMMENT, 7, TEXT, 1, STRING_LITERAL, 3),
                lex(new TLCSyntax(), "%error /% c %/ \"s\""));
    }
}
