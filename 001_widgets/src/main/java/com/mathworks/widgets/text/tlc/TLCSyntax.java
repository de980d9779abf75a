package com.mathworks.widgets.text.tlc;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Lexes TLC (Target Language Compiler) templates. A line whose first non-blank character is '%'
 * followed by a letter holds a directive: the command ("%if", "%assign", ...) and, to the end of
 * its line, arguments in which double-quoted strings are tokens of their own. Everywhere else the
 * text is output text. "%%" starts a comment to the end of the line, "/%" a comment to "%/", and
 * "%&lt;" a token expansion to "&gt;". A string or expansion that its line ends is an error. A block
 * comment left open at the end of the last buffer stays open, so text lexed on from the stored
 * state goes on in it; at the end of the last buffer a directive ends with its line.
 */
public class TLCSyntax extends Syntax {
    // Output text: INIT between tokens at the start of a line, MID between tokens after it.
    private static final int MID = 1;
    private static final int IN_LEADING_BLANKS = 2;
    private static final int IN_TEXT = 3;
    private static final int AFTER_PERCENT_AT_LINE_START = 4;
    private static final int AFTER_PERCENT = 5;
    private static final int AFTER_SLASH = 6;
    private static final int IN_EXPANSION = 7;
    // Either.
    private static final int IN_COMMAND = 8;
    private static final int IN_LINE_COMMENT = 9;
    private static final int IN_BLOCK_COMMENT = 10;
    private static final int IN_BLOCK_COMMENT_AFTER_PERCENT = 11;
    // A directive's arguments, up to the end of its line.
    private static final int IN_DIRECTIVE = 12;
    private static final int IN_DIRECTIVE_TEXT = 13;
    private static final int DIRECTIVE_AFTER_PERCENT = 14;
    private static final int DIRECTIVE_AFTER_SLASH = 15;
    private static final int DIRECTIVE_IN_EXPANSION = 16;
    private static final int IN_STRING = 17;
    private static final int IN_STRING_AFTER_BACKSLASH = 18;
    // A block comment opened in a directive's arguments; its line's end leaves the directive.
    private static final int IN_DIRECTIVE_BLOCK_COMMENT = 19;
    private static final int IN_DIRECTIVE_BLOCK_COMMENT_AFTER_PERCENT = 20;

    public TLCSyntax() {
        tokenContextPath = TLCTokenContext.contextPath;
    }

    private TokenID end(TokenID id, int nextState) {
        state = nextState;
        return id;
    }

    protected TokenID parseToken() {
        while (offset < stopOffset) {
            char ch = buffer[offset];
            switch (state) {
                case INIT:
                    if (ch == ' ' || ch == '\t') {
                        state = IN_LEADING_BLANKS;
                        break;
                    } else if (ch == '%') {
                        state = AFTER_PERCENT_AT_LINE_START;
                        break;
                    }
                    // Else as in the middle of a line.
                case MID:
                    if (ch == '\n') {
                        offset++;
                        return end(TLCTokenContext.TEXT, INIT);
                    }
                    state = ch == '%' ? AFTER_PERCENT : ch == '/' ? AFTER_SLASH : IN_TEXT;
                    break;
                case IN_LEADING_BLANKS:
                    if (ch != ' ' && ch != '\t') {
                        return end(TLCTokenContext.TEXT, INIT);
                    }
                    break;
                case IN_TEXT:
                    if (ch == '%' || ch == '/') {
                        return end(TLCTokenContext.TEXT, MID);
                    } else if (ch == '\n') {
                        offset++;
                        return end(TLCTokenContext.TEXT, INIT);
                    }
                    break;
                case AFTER_PERCENT_AT_LINE_START:
                case AFTER_PERCENT:
                case DIRECTIVE_AFTER_PERCENT:
                    if (ch == '%') {
                        state = IN_LINE_COMMENT;
                    } else if (ch == '<') {
                        state = state == DIRECTIVE_AFTER_PERCENT ? DIRECTIVE_IN_EXPANSION : IN_EXPANSION;
                    } else if (state == AFTER_PERCENT_AT_LINE_START && Character.isLetter(ch)) {
                        state = IN_COMMAND;
                    } else {
                        state = state == DIRECTIVE_AFTER_PERCENT ? IN_DIRECTIVE_TEXT : IN_TEXT;
                        continue;
                    }
                    break;
                case AFTER_SLASH:
                case DIRECTIVE_AFTER_SLASH:
                    if (ch == '%') {
                        state = state == AFTER_SLASH ? IN_BLOCK_COMMENT : IN_DIRECTIVE_BLOCK_COMMENT;
                    } else {
                        state = state == AFTER_SLASH ? IN_TEXT : IN_DIRECTIVE_TEXT;
                        continue;
                    }
                    break;
                case IN_EXPANSION:
                case DIRECTIVE_IN_EXPANSION:
                    int after = state == IN_EXPANSION ? MID : IN_DIRECTIVE;
                    if (ch == '>') {
                        offset++;
                        return end(TLCTokenContext.TOKEN_EXPANSION, after);
                    } else if (ch == '\n') {
                        return end(TLCTokenContext.ERROR, after);
                    }
                    break;
                case IN_COMMAND:
                    if (!Character.isLetter(ch)) {
                        return end(TLCTokenContext.COMMAND, IN_DIRECTIVE);
                    }
                    break;
                case IN_LINE_COMMENT:
                    if (ch == '\n') {
                        return end(TLCTokenContext.LINE_COMMENT, MID);
                    }
                    break;
                case IN_BLOCK_COMMENT:
                case IN_BLOCK_COMMENT_AFTER_PERCENT:
                case IN_DIRECTIVE_BLOCK_COMMENT:
                case IN_DIRECTIVE_BLOCK_COMMENT_AFTER_PERCENT:
                    boolean directive = state == IN_DIRECTIVE_BLOCK_COMMENT
                            || state == IN_DIRECTIVE_BLOCK_COMMENT_AFTER_PERCENT;
                    if (ch == '/' && (state == IN_BLOCK_COMMENT_AFTER_PERCENT
                            || state == IN_DIRECTIVE_BLOCK_COMMENT_AFTER_PERCENT)) {
                        offset++;
                        return end(TLCTokenContext.BLOCK_COMMENT, directive ? IN_DIRECTIVE : MID);
                    }
                    if (ch == '\n') {
                        directive = false;
                    }
                    state = ch == '%'
                            ? (directive ? IN_DIRECTIVE_BLOCK_COMMENT_AFTER_PERCENT : IN_BLOCK_COMMENT_AFTER_PERCENT)
                            : (directive ? IN_DIRECTIVE_BLOCK_COMMENT : IN_BLOCK_COMMENT);
                    break;
                case IN_DIRECTIVE:
                    if (ch == '\n') {
                        offset++;
                        return end(TLCTokenContext.TEXT, INIT);
                    }
                    state = ch == '"' ? IN_STRING : ch == '%' ? DIRECTIVE_AFTER_PERCENT
                            : ch == '/' ? DIRECTIVE_AFTER_SLASH : IN_DIRECTIVE_TEXT;
                    break;
                case IN_DIRECTIVE_TEXT:
                    if (ch == '\n' || ch == '"' || ch == '%' || ch == '/') {
                        return end(TLCTokenContext.TEXT, IN_DIRECTIVE);
                    }
                    break;
                case IN_STRING:
                    if (ch == '"') {
                        offset++;
                        return end(TLCTokenContext.STRING_LITERAL, IN_DIRECTIVE);
                    } else if (ch == '\n') {
                        return end(TLCTokenContext.ERROR, IN_DIRECTIVE);
                    } else if (ch == '\\') {
                        state = IN_STRING_AFTER_BACKSLASH;
                    }
                    break;
                case IN_STRING_AFTER_BACKSLASH:
                    if (ch == '\n') {
                        return end(TLCTokenContext.ERROR, IN_DIRECTIVE);
                    }
                    state = IN_STRING;
                    break;
                default:
                    throw new IllegalStateException(getStateName(state));
            }
            offset++;
        }
        // The buffer ends inside a token: the next buffer may go on with it.
        if (!lastBuffer) {
            return null;
        }
        switch (state) {
            case IN_COMMAND:
                return end(TLCTokenContext.COMMAND, INIT);
            case IN_LINE_COMMENT:
                return end(TLCTokenContext.LINE_COMMENT, INIT);
            case IN_BLOCK_COMMENT:
            case IN_BLOCK_COMMENT_AFTER_PERCENT:
                return TLCTokenContext.BLOCK_COMMENT;
            case IN_DIRECTIVE_BLOCK_COMMENT:
                return end(TLCTokenContext.BLOCK_COMMENT, IN_BLOCK_COMMENT);
            case IN_DIRECTIVE_BLOCK_COMMENT_AFTER_PERCENT:
                return end(TLCTokenContext.BLOCK_COMMENT, IN_BLOCK_COMMENT_AFTER_PERCENT);
            case IN_EXPANSION:
            case DIRECTIVE_IN_EXPANSION:
            case IN_STRING:
            case IN_STRING_AFTER_BACKSLASH:
                return end(TLCTokenContext.ERROR, INIT);
            default:
                return end(TLCTokenContext.TEXT, INIT);
        }
    }
}
