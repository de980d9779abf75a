/*
 * VHDLSyntax runs a state machine in parseToken over the buffer from offset to stopOffset, reading
 * one character per pass. The inherited state field holds the open token's kind between characters
 * and between calls, so a token can span buffers. Each token is closed through end, which returns
 * the token id and sets the state the next token starts in. word and apostrophe are the two
 * closings that need more than that: keyword lookup, and stepping back after a quote. AFTER_NAME
 * differs from INIT only in how a quote is read.
 */
package com.mathworks.widgets.text.vhdl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Lexes VHDL text into white space, words (keywords, in any case, and other names and numbers),
 * one-character operators, "--" comments to the end of the line, strings (a doubled quote stands
 * for a quote in them) and character literals such as '0'. A quote right after a name or a closing
 * parenthesis is the attribute mark (clk'event), an operator. A string that its line ends is
 * incomplete; a character that VHDL has no use for is an error.
 */
public class VHDLSyntax extends Syntax {
    /** Between tokens, right after a name or ')'. */
    private static final int AFTER_NAME = 1;
    /**
     * The switch dispatches on these values, so they must be distinct from one another and from
     * the inherited INIT.
     */
    private static final int IN_WHITESPACE = 2;
    private static final int IN_WORD = 3;
    private static final int IN_EXTENDED_NAME = 4;
    private static final int AFTER_DASH = 5;
    private static final int IN_COMMENT = 6;
    private static final int IN_STRING = 7;
    private static final int IN_STRING_AFTER_QUOTE = 8;
    private static final int AFTER_APOSTROPHE = 9;
    private static final int IN_CHARACTER = 10;

    /**
     * This is the set of one-character operators; a character that reaches the last branch of the
     * INIT case and is not here becomes ERROR. The quote reaches that branch only after a name or
     * ')', which makes it the attribute mark.
     */
    private static final String OPERATORS = "&'()*+,-./:;<=>|[]?@^";

    /**
     * The entries are lower case; word lowercases the text before the lookup, so "BEGIN" and
     * "Begin" are keywords too.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("abs", "access", "after",
        "alias", "all", "and", "architecture", "array", "assert", "attribute", "begin", "block", "body",
        "buffer", "bus", "case", "component", "configuration", "constant", "disconnect", "downto", "else",
        "elsif", "end", "entity", "exit", "file", "for", "function", "generate", "generic", "group",
        "guarded", "if", "impure", "in", "inertial", "inout", "is", "label", "library", "linkage",
        "literal", "loop", "map", "mod", "nand", "new", "next", "nor", "not", "null", "of", "on", "open",
        "or", "others", "out", "package", "port", "postponed", "procedure", "process", "pure", "range",
        "record", "register", "reject", "rem", "report", "return", "rol", "ror", "select", "severity",
        "signal", "shared", "sla", "sll", "sra", "srl", "subtype", "then", "to", "transport", "type",
        "unaffected", "units", "until", "use", "variable", "wait", "when", "while", "with", "xnor",
        "xor"));

    public VHDLSyntax() {
        // Every token this lexer returns is placed under the VHDL context path.
        tokenContextPath = VHDLTokenContext.contextPath;
    }

    /**
     * Only these five characters count as white space; any other space character falls to ERROR.
     */
    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f';
    }

    /** Letters, digits, '_', and '.' and '#' of numbers such as 1.5 and 16#FF#. */
    private static boolean isWordPart(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '#';
    }

    /**
     * Callers leave offset on the first character after the token before calling this.
     */
    private TokenID end(TokenID id, int nextState) {
        state = nextState;
        return id;
    }

    private TokenID word() {
        // The token text runs from tokenOffset to offset. Locale.ENGLISH keeps locale-specific
        // case rules from changing which words match a keyword.
        String word = new String(buffer, tokenOffset, offset - tokenOffset).toLowerCase(Locale.ENGLISH);
        // A word that starts with a digit is a number, after which the state is INIT, so a
        // following quote opens a character literal. A name leads to AFTER_NAME: "clk'event" gives
        // IDENTIFIER clk, then the quote as OPERATOR, then event.
        return KEYWORDS.contains(word) ? end(VHDLTokenContext.KEYWORD, INIT)
                : end(VHDLTokenContext.IDENTIFIER, Character.isDigit(word.charAt(0)) ? INIT : AFTER_NAME);
    }

    /** A lone apostrophe: the attribute mark; lexing goes on right after it. */
    private TokenID apostrophe() {
        // Characters already scanned past the quote are given back and lexed again as their own
        // tokens. For "'ab", the a moves to IN_CHARACTER and the b ends it; the quote alone is
        // then the OPERATOR and "ab" follows as a word.
        offset = tokenOffset + 1;
        return end(VHDLTokenContext.OPERATOR, INIT);
    }

    protected TokenID parseToken() {
        // A branch that returns with no offset++ of its own ends the token before the current
        // character, which then starts the next token. The branches that increment first include
        // the closing character.
        while (offset < stopOffset) {
            char ch = buffer[offset];
            switch (state) {
                case INIT:
                case AFTER_NAME:
                    // The first character only picks the state; the offset++ at the bottom of the
                    // loop takes it into the token.
                    if (isWhitespace(ch)) {
                        state = IN_WHITESPACE;
                    } else if (Character.isLetterOrDigit(ch)) {
                        state = IN_WORD;
                    } else if (ch == '\\') {
                        state = IN_EXTENDED_NAME;
                    } else if (ch == '-') {
                        state = AFTER_DASH;
                    } else if (ch == '"') {
                        state = IN_STRING;
                    } else if (ch == '\'' && state == INIT) {
                        state = AFTER_APOSTROPHE;
                    } else {
                        offset++;
                        // ')' leads to AFTER_NAME so that in "f(x)'length" the quote is the
                        // attribute mark. A character such as '$' is not in OPERATORS and gives
                        // ERROR.
                        return end(OPERATORS.indexOf(ch) < 0 ? VHDLTokenContext.ERROR : VHDLTokenContext.OPERATOR,
                                ch == ')' ? AFTER_NAME : INIT);
                    }
                    break;
                case IN_WHITESPACE:
                    if (!isWhitespace(ch)) {
                        return end(VHDLTokenContext.WHITESPACE, INIT);
                    }
                    break;
                case IN_WORD:
                    // A '.' continues only a word that began with a digit. "1.5" stays one token,
                    // while "ieee.std_logic" splits into ieee, '.', std_logic.
                    if (!isWordPart(ch) || ch == '.' && !Character.isDigit(buffer[tokenOffset])) {
                        return word();
                    }
                    break;
                case IN_EXTENDED_NAME:
                    // The closing backslash belongs to the name. A newline before it ends the text
                    // so far as ERROR, and the newline is left out.
                    if (ch == '\\') {
                        offset++;
                        return end(VHDLTokenContext.IDENTIFIER, AFTER_NAME);
                    } else if (ch == '\n') {
                        return end(VHDLTokenContext.ERROR, INIT);
                    }
                    break;
                case AFTER_DASH:
                    // A dash not followed by another dash is the minus operator. It was taken in
                    // when AFTER_DASH was entered, and the current character starts the next
                    // token.
                    if (ch != '-') {
                        return end(VHDLTokenContext.OPERATOR, INIT);
                    }
                    state = IN_COMMENT;
                    break;
                case IN_COMMENT:
                    // The newline is not part of the comment; it starts a whitespace token.
                    if (ch == '\n') {
                        return end(VHDLTokenContext.LINE_COMMENT, INIT);
                    }
                    break;
                case IN_STRING:
                    if (ch == '"') {
                        // After a quote, the next character decides: a second quote is an escaped
                        // quote, so "a""b" stays one STRING; anything else ends the string at the
                        // quote already read.
                        state = IN_STRING_AFTER_QUOTE;
                    } else if (ch == '\n') {
                        // The incomplete string stops before the newline.
                        return end(VHDLTokenContext.INCOMPLETE_STRING, INIT);
                    }
                    break;
                case IN_STRING_AFTER_QUOTE:
                    if (ch != '"') {
                        return end(VHDLTokenContext.STRING, INIT);
                    }
                    state = IN_STRING;
                    break;
                case AFTER_APOSTROPHE:
                    // A quote right before a newline is just the operator.
                    if (ch == '\n') {
                        return apostrophe();
                    }
                    // Any other character, a quote included, becomes the literal's content. '''
                    // therefore reads as a three-character literal.
                    state = IN_CHARACTER;
                    break;
                case IN_CHARACTER:
                    // Only a quote directly after the single character closes the literal;
                    // anything else gives back all but the opening quote.
                    if (ch != '\'') {
                        return apostrophe();
                    }
                    // Character literals share the STRING id.
                    offset++;
                    return end(VHDLTokenContext.STRING, INIT);
                default:
                    throw new IllegalStateException(getStateName(state));
            }
            // The current character belongs to the open token.
            offset++;
        }
        // The buffer ends inside a token: the next buffer may go on with it.
        if (!lastBuffer) {
            return null;
        }
        // At the end of the last buffer, the open token is closed as a non-matching character
        // would close it. For example, an unclosed string is INCOMPLETE_STRING and an unclosed
        // extended name is ERROR.
        switch (state) {
            case IN_WHITESPACE:
                return end(VHDLTokenContext.WHITESPACE, INIT);
            case IN_WORD:
                return word();
            case IN_EXTENDED_NAME:
                return end(VHDLTokenContext.ERROR, INIT);
            case AFTER_DASH:
                return end(VHDLTokenContext.OPERATOR, INIT);
            case IN_COMMENT:
                return end(VHDLTokenContext.LINE_COMMENT, INIT);
            case IN_STRING:
                return end(VHDLTokenContext.INCOMPLETE_STRING, INIT);
            case IN_STRING_AFTER_QUOTE:
                return end(VHDLTokenContext.STRING, INIT);
            // An apostrophe still open here (AFTER_APOSTROPHE or IN_CHARACTER) becomes the lone
            // quote operator, and the text after it is lexed again.
            default:
                return apostrophe();
        }
    }
}
