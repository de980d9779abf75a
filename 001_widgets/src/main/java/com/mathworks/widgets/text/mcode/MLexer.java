/*
 * Each call of the shared lexer makes a fresh Line. It unpacks the 16 state bytes into fields,
 * walks the line once, writes token ids and lengths into the caller's arrays, and packs the fields
 * back into the same bytes, so the bytes alone carry everything from one line to the next. Code is
 * split by its first character into comments, continuations, shell escapes, words, numbers, quotes
 * and punctuation. Words then pass keyword, context-keyword, declaration and command checks in
 * that order. lex() returns the token count and whether the line holds code.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.LexicalBuffer;
import com.mathworks.widgets.text.matlab.MatlabLexer;
import com.mathworks.widgets.text.matlab.MatlabState;
import com.mathworks.widgets.text.matlab.MatlabTokenInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The M lexer: cuts M code into the raw token ids of MTokenContext, one line at a time. What a
 * line leaves open for the next one is kept in the 16 state bytes: an unfinished block comment,
 * open brackets, a continuation, an unfinished statement, and the open keyword blocks (function,
 * classdef, properties and arguments blocks, others), which decide where the context keywords
 * and type sections apply and whether functions are closed by end (new style).
 */
public final class MLexer {
    // Layout of the state bytes.
    private static final int FLAGS = 0;
    private static final int COMMENT_DEPTH = 1;
    /**
     * Depths are single unsigned bytes, read back with & 0xff, so each one is kept at or below
     * MAX_DEPTH (255).
     */
    private static final int BRACKET_DEPTH = 2;
    private static final int BRACKET_KINDS = 3; // 4 bytes, one bit a level: 1 for [ and {
    private static final int BLOCK_DEPTH = 7;
    private static final int BLOCK_KINDS = 8;   // 8 bytes, two bits a level

    private static final int CONTINUED = 1;      // the line ended with ...
    private static final int STATEMENT_OPEN = 2; // code since the last statement end
    private static final int NEW_STYLE = 4;      // a classdef, or a function closed by end
    private static final int COMMAND_LINE = 8;   // text of a command line, not of a file

    /**
     * Both kind fields hold 32 levels: 4 bytes at one bit a bracket level, and 8 bytes at two bits
     * a block level. Deeper levels still count in the depth but keep no kind.
     */
    private static final int MAX_KIND_LEVELS = 32;
    private static final int MAX_DEPTH = 255;

    // Kinds of keyword blocks.
    private static final int OTHER = 0;
    /**
     * Kinds are two-bit codes from 0 to 3, so each of the four fits one level of BLOCK_KINDS.
     */
    private static final int FUNCTION = 1;
    private static final int CLASSDEF = 2;
    private static final int TYPED = 3; // properties and arguments blocks, whose lines may declare types

    /**
     * Reserved words and their token ids; word() skips the lookup after a dot, so a field name
     * such as s.end is never a keyword.
     */
    private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
    static {
        String[] words = {"break", "case", "catch", "classdef", "continue", "else", "elseif", "end", "for",
                          "function", "global", "if", "otherwise", "parfor", "persistent", "return", "spmd",
                          "switch", "try", "while"};
        int[] ids = {MTokenContext.BREAK_ID, MTokenContext.CASE_ID, MTokenContext.CATCH_ID, MTokenContext.CLASS_ID,
                     MTokenContext.CONTINUE_ID, MTokenContext.ELSE_ID, MTokenContext.ELSEIF_ID, MTokenContext.END_ID,
                     MTokenContext.FOR_ID, MTokenContext.FUNCTION_ID, MTokenContext.GLOBAL_ID, MTokenContext.IF_ID,
                     MTokenContext.OTHERWISE_ID, MTokenContext.PARFOR_ID, MTokenContext.PERSISTENT_ID,
                     MTokenContext.RETURN_ID, MTokenContext.SPMD_ID, MTokenContext.SWITCH_ID, MTokenContext.TRY_ID,
                     MTokenContext.WHILE_ID};
        // The two arrays are paired by index, so they must keep the same length and order.
        for (int i = 0; i < words.length; i++) {
            KEYWORDS.put(words[i], ids[i]);
        }
    }

    /**
     * The one lexer instance is shared; a new Line is made for each line, so no lexing state lives
     * in the shared object beyond what the state bytes carry.
     */
    private static final MatlabLexer INSTANCE = new MatlabLexer(MTokenManager.getInstance()) {
        @Override
        protected int[] lexLine(LexicalBuffer buffer, int[] tokens, int[] tokenLengths, byte[] state) {
            // Returns {token count, 1 or 0 for executable}, with -1 in place of the count when the
            // tokens did not fit the arrays.
            return new Line(buffer, tokens, tokenLengths, state).lex();
        }

        @Override
        public boolean isContinLine(MatlabState state) {
            return MLexer.isContinLine(state);
        }
    };

    private MLexer() {
    }

    public static MatlabLexer getInstance() {
        return INSTANCE;
    }

    public static MatlabTokenInfo tokenizeLines(MatlabState state, char[] text, int offset, int length) {
        return INSTANCE.tokenizeLines(state, text, offset, length);
    }

    /** The state before any text of a file, or of a command line. */
    static MatlabState getInitialState(boolean commandLine) {
        // Sixteen bytes run from FLAGS to BLOCK_KINDS + 7. All are zero except the command-line
        // flag, meaning no comment, bracket or block is open.
        byte[] state = new byte[16];
        state[FLAGS] = (byte) (commandLine ? COMMAND_LINE : 0);
        return MatlabState.getMatlabStateInstance(state, false, false);
    }

    /** Whether the statement of the row before a row that starts in this state goes on in it. */
    public static boolean isContinLine(MatlabState state) {
        byte[] bytes = state.getState();
        // A line ending in ... or a bracket still open, such as a matrix spread over rows, carries
        // its statement into the next row.
        return (bytes[FLAGS] & CONTINUED) != 0 || bytes[BRACKET_DEPTH] != 0;
    }

    /** Whether the text lexed up to this state has a classdef or a function closed by end. */
    public static boolean isNewStyle(MatlabState state) {
        return (state.getState()[FLAGS] & NEW_STYLE) != 0;
    }

    /** Lexes one line from the state bytes and puts the state at its end back into them. */
    private static final class Line {
        private final char[] fText;
        private final int fEnd;        // end of the line's text, before its line break
        private final boolean fBreak;  // the line ends with a line break
        private final int[] fIds;
        private final int[] fLengths;
        private final byte[] fState;
        private int fCount;
        private boolean fOverflow;
        private boolean fExecutable;
        private int fPos;
        private int fFirstNonWhite;

        private int fFlags;
        private int fCommentDepth;
        private int fBracketDepth;
        private int fBracketKinds;
        private int fBlockDepth;
        private long fBlockKinds;

        private boolean fStatementStart;
        private boolean fAfterValue;  // a ' here would be a transpose
        private boolean fAfterSpace;
        private boolean fAfterDot;

        Line(LexicalBuffer buffer, int[] ids, int[] lengths, byte[] state) {
            fText = buffer.getLineToTokenize();
            fPos = buffer.getStartIndex();
            int end = fPos + buffer.getLineSize();
            // A line of size zero has no break; the end > fPos test keeps fText[end - 1] from
            // reading before the line. fEnd leaves out the newline, which lex() emits as its own
            // one-character token.
            fBreak = end > fPos && fText[end - 1] == '\n';
            fEnd = fBreak ? end - 1 : end;
            fIds = ids;
            fLengths = lengths;
            fState = state;
            fFlags = state[FLAGS] & 0xff;
            fCommentDepth = state[COMMENT_DEPTH] & 0xff;
            fBracketDepth = state[BRACKET_DEPTH] & 0xff;
            // The kind bytes are little-endian: BRACKET_KINDS holds levels 1 to 8 and
            // BRACKET_KINDS + 3 holds levels 25 to 32. They are read here from the last byte down,
            // and lex() writes them back from the first byte up.
            for (int i = 3; i >= 0; i--) {
                fBracketKinds = (fBracketKinds << 8) | (state[BRACKET_KINDS + i] & 0xff);
            }
            fBlockDepth = state[BLOCK_DEPTH] & 0xff;
            for (int i = 7; i >= 0; i--) {
                fBlockKinds = (fBlockKinds << 8) | (state[BLOCK_KINDS + i] & 0xff);
            }
            // isAlone and comment() use the first non-white position to find %{, %} and %% that
            // stand at the head of the line.
            fFirstNonWhite = fPos;
            while (fFirstNonWhite < fEnd && isWhite(fText[fFirstNonWhite])) {
                fFirstNonWhite++;
            }
        }

        int[] lex() {
            boolean codeLine = false;
            // CONTINUED is cleared on each line and set again only when this line ends with ...;
            // STATEMENT_OPEN, the depths and the block kinds carry over.
            fFlags &= ~CONTINUED;
            // Inside a block comment only a lone %{ (depth +1, capped) or a lone %} (depth -1)
            // changes anything. Every other line becomes one comment token between whitespace, and
            // emit, unlike code(), leaves the line non-executable.
            if (fCommentDepth > 0) {
                if (isAlone("%{")) {
                    fCommentDepth = Math.min(fCommentDepth + 1, MAX_DEPTH);
                    marker(MTokenContext.BLKSTART_ID);
                } else if (isAlone("%}")) {
                    fCommentDepth--;
                    marker(MTokenContext.BLKEND_ID);
                } else {
                    whitespace();
                    emit(MTokenContext.BLKCOM_ID, lastNonWhite(fEnd));
                    whitespace();
                }
            } else if (isAlone("%{")) {
                fCommentDepth = 1;
                marker(MTokenContext.BLKSTART_ID);
            } else {
                codeLine = true;
                code();
            }
            if (fBreak) {
                int id = MTokenContext.NEWLINE_ID;
                // The line break ends the statement implicitly only on a code line outside
                // brackets, with a statement open and no ... continuation. For example, x = 1
                // gives IEOL, while x = [1 or x = 1 ... gives NEWLINE and keeps the statement
                // open; x = 1; already closed it with SEOL.
                if (codeLine && fBracketDepth == 0 && (fFlags & (CONTINUED | STATEMENT_OPEN)) == STATEMENT_OPEN) {
                    id = MTokenContext.IEOL_ID;
                    fFlags &= ~STATEMENT_OPEN;
                }
                emit(id, fEnd + 1);
            }
            int executable = fExecutable ? 1 : 0;
            // On overflow the state bytes are left as they were on entry, and -1 takes the place
            // of the count.
            if (fOverflow) {
                return new int[] {-1, executable};
            }
            fState[FLAGS] = (byte) fFlags;
            fState[COMMENT_DEPTH] = (byte) fCommentDepth;
            fState[BRACKET_DEPTH] = (byte) fBracketDepth;
            fState[BLOCK_DEPTH] = (byte) fBlockDepth;
            // Written back in the same little-endian order the constructor read.
            for (int i = 0; i < 4; i++) {
                fState[BRACKET_KINDS + i] = (byte) (fBracketKinds >>> (8 * i));
            }
            for (int i = 0; i < 8; i++) {
                fState[BLOCK_KINDS + i] = (byte) (fBlockKinds >>> (8 * i));
            }
            return new int[] {fCount, executable};
        }

        private void code() {
            // A statement starts at the line head only when the previous line ended its statement
            // and no bracket is open; a line continued with ... or inside brackets is
            // mid-statement.
            fStatementStart = (fFlags & STATEMENT_OPEN) == 0 && fBracketDepth == 0;
            while (fPos < fEnd) {
                char ch = fText[fPos];
                if (isWhite(ch)) {
                    whitespace();
                    fAfterSpace = true;
                    continue;
                }
                // The previous-token flags are saved before they are reset, because the branches
                // below need what came just before this character.
                boolean afterSpace = fAfterSpace;
                boolean afterDot = fAfterDot;
                fAfterSpace = false;
                fAfterDot = false;
                if (ch == '%') {
                    comment();
                } else if (startsWith("...", fPos)) {
                    emit(MTokenContext.DOTDOTDOT_ID, fPos + 3);
                    whitespace();
                    emit(MTokenContext.LINE_COMMENT_ID, lastNonWhite(fEnd));
                    whitespace();
                    fFlags |= CONTINUED;
                } else if (ch == '!' && fStatementStart) {
                    code(MTokenContext.BANG_ID, lastNonWhite(fEnd));
                    whitespace();
                } else if (isLetter(ch)) {
                    word(afterDot);
                } else if (isDigit(ch) || ch == '.' && fPos + 1 < fEnd && isDigit(fText[fPos + 1])) {
                    number();
                } else if (ch == '\'') {
                    // A quote after a value is a transpose, except after a space inside [ or {. In
                    // [a 'b'] the quote opens a char vector, while in (a 'b') and a' it
                    // transposes.
                    if (fAfterValue && !(afterSpace && fBracketDepth > 0 && (fBracketKinds & bit(fBracketDepth)) != 0)) {
                        code(MTokenContext.PLAIN_ID, fPos + 1); // transpose
                        fAfterValue = true;
                    } else {
                        string('\'', MTokenContext.CHAR_VECTOR_ID, MTokenContext.INCOMPLETE_CHAR_VECTOR_ID);
                    }
                } else if (ch == '"') {
                    string('"', MTokenContext.STRING_LITERAL_ID, MTokenContext.INCOMPLETE_STRING_ID);
                } else {
                    punctuation(ch);
                }
            }
        }

        private void comment() {
            int to = lastNonWhite(fEnd);
            int id = MTokenContext.LINE_COMMENT_ID;
            if (fPos == fFirstNonWhite && fBracketDepth == 0 && startsWith("%%", fPos)
                    && (fPos + 2 == fEnd || isWhite(fText[fPos + 2]))) {
                id = MTokenContext.CPAD_ID;
            } else if (startsWith("%#", fPos)) {
                id = MTokenContext.PRAGMA_ID;
            }
            emit(id, to);
            whitespace();
        }

        private void word(boolean afterDot) {
            int end = identifierEnd(fPos);
            String word = new String(fText, fPos, end - fPos);
            Integer keyword = afterDot ? null : KEYWORDS.get(word);
            if (keyword != null && fBracketDepth > 0) {
                // a keyword within brackets, such as the end of an index, starts no block
                code(MTokenContext.RES_ERR_ID, end);
                // Inside brackets end stands for the last index, a value, so a quote right after
                // it, as in x(end'), transposes.
                fAfterValue = keyword == MTokenContext.END_ID;
            } else if (keyword != null) {
                code(blockKeyword(keyword), end);
                fAfterValue = false;
            } else if (fStatementStart && !afterDot && contextKeyword(word, end) != -1) {
                code(contextKeyword(word, end), end);
                push(word.equals("properties") || word.equals("arguments") ? TYPED : OTHER);
                fAfterValue = false;
            } else if (fStatementStart && !afterDot && top() == TYPED) {
                declaration(end);
            } else if (fStatementStart && !afterDot && isCommand(end)) {
                code(MTokenContext.IDENTIFIER_ID, end);
                whitespace();
                code(MTokenContext.DUAL_ID, commandEnd());
                fAfterValue = false;
            } else {
                code(MTokenContext.IDENTIFIER_ID, end);
                fAfterValue = true;
            }
        }

        /** Opens or closes the keyword's block; returns the id of the keyword token. */
        private int blockKeyword(int id) {
            switch (id) {
                case MTokenContext.END_ID:
                    // An end closing a function marks the text new style. With no block open, pop
                    // returns -1 and changes nothing.
                    if (pop() == FUNCTION) {
                        fFlags |= NEW_STYLE;
                    }
                    return id;
                case MTokenContext.FUNCTION_ID:
                    // Until a function is seen closed by end, a function after another one
                    // follows it rather than nesting in it.
                    if (top() == FUNCTION && (fFlags & NEW_STYLE) == 0) {
                        pop();
                    }
                    // For example, with no end-closed function seen yet, function a then function
                    // b pops a, so b is a plain FUNCTION_ID. Once NEW_STYLE is set, b inside an
                    // open a becomes NESTED_ID.
                    int functionId = top() == FUNCTION ? MTokenContext.NESTED_ID : id;
                    push(FUNCTION);
                    return functionId;
                case MTokenContext.CLASS_ID:
                    // A classdef alone marks the text new style, so later functions inside an open
                    // function nest rather than follow it.
                    fFlags |= NEW_STYLE;
                    push(CLASSDEF);
                    return id;
                case MTokenContext.IF_ID:
                case MTokenContext.FOR_ID:
                case MTokenContext.PARFOR_ID:
                case MTokenContext.WHILE_ID:
                case MTokenContext.SWITCH_ID:
                case MTokenContext.TRY_ID:
                case MTokenContext.SPMD_ID:
                    // Each of these opens an OTHER block that one end closes; else, elseif, case,
                    // otherwise and catch neither push nor pop.
                    push(OTHER);
                    return id;
                default:
                    return id;
            }
        }

        /**
         * The id of a word that is a keyword only where it starts a statement in a classdef
         * (properties, methods, events, enumeration) or in a function (arguments); else -1.
         */
        private int contextKeyword(String word, int end) {
            int next = skipWhite(end);
            // A word followed by = but not ==, as in methods = 3, is an assignment, so it is no
            // keyword.
            if (next < fEnd && fText[next] == '=' && !startsWith("==", next)) {
                return -1;
            }
            if (top() == CLASSDEF) {
                switch (word) {
                    case "properties": return MTokenContext.PROPERTIES_ID;
                    case "methods": return MTokenContext.METHODS_ID;
                    case "events": return MTokenContext.EVENTS_ID;
                    case "enumeration": return MTokenContext.ENUMERATION_ID;
                    default: return -1;
                }
            }
            // arguments followed directly by ( or . is a call or field access, so it stays a name.
            boolean followed = end < fEnd && (fText[end] == '(' || fText[end] == '.');
            return top() == FUNCTION && word.equals("arguments") && !followed ? MTokenContext.ARGUMENTS_BLOCK_ID : -1;
        }

        /**
         * A line of a properties or arguments block: a (dotted) name, then up to a default value,
         * the end of the statement or a comment, its size, class and validators as a type section.
         */
        private void declaration(int end) {
            code(MTokenContext.IDENTIFIER_ID, end);
            // Dotted parts of a name, as in opts.Size, each give a dot token and an identifier; a
            // dot without a letter after it ends the name.
            while (fPos + 1 < fEnd && fText[fPos] == '.' && isLetter(fText[fPos + 1])) {
                code(MTokenContext.PLAIN_ID, fPos + 1);
                code(MTokenContext.IDENTIFIER_ID, identifierEnd(fPos));
            }
            whitespace();
            // The type section runs to the first ; , % = or ... outside brackets. Brackets are
            // counted so that commas in (1,:) do not end it, and quoted text is skipped whole. For
            // x (1,:) double {mustBePositive} = 5 it covers (1,:) double {mustBePositive}.
            int r = fPos;
            for (int depth = 0; r < fEnd && (depth > 0 || !endsType(r)); r++) {
                char ch = fText[r];
                if (ch == '(' || ch == '[' || ch == '{') {
                    depth++;
                } else if ((ch == ')' || ch == ']' || ch == '}') && depth > 0) {
                    depth--;
                } else if (ch == '\'' || ch == '"') {
                    int close = r + 1;
                    while (close < fEnd && fText[close] != ch) {
                        close++;
                    }
                    // An unclosed quote runs to the line end; the min keeps r at most fEnd - 1, so
                    // the loop's increment stops at fEnd.
                    r = Math.min(close, fEnd - 1);
                }
            }
            // Whitespace before the stopping character stays out of the section, and an empty
            // section emits no token.
            code(MTokenContext.TYPE_SECTION_ID, lastNonWhite(r));
            fAfterValue = false;
        }

        private boolean endsType(int p) {
            char ch = fText[p];
            return ch == ';' || ch == ',' || ch == '%' || ch == '=' && !startsWith("==", p) || startsWith("...", p);
        }

        /**
         * Whether the word at the start of a statement is a command with arguments: whitespace
         * follows it, and then neither the end of the statement, an assignment, a parenthesis,
         * nor a binary operator with whitespace after it.
         */
        private boolean isCommand(int end) {
            int p = skipWhite(end);
            // p == end means no whitespace follows the word, as in disp(x) or a=1, so it is no
            // command.
            if (p == end || p >= fEnd) {
                return false;
            }
            char ch = fText[p];
            if (";,%(".indexOf(ch) >= 0 || startsWith("...", p) || ch == '=' && !startsWith("==", p)) {
                return false;
            }
            int op = operatorLength(p);
            // An operator with whitespace after it makes the word an operand: a - b is an
            // expression, while a -b and a b are commands.
            return op == 0 || p + op < fEnd && !isWhite(fText[p + op]);
        }

        /** End of a command's arguments: before a ; , or % outside quotes, less trailing whitespace. */
        private int commandEnd() {
            boolean quoted = false;
            // Quotes are toggled so that ; , or % inside 'a;b' stays part of the argument; an
            // unclosed quote runs to the line end.
            int r = fPos;
            for (; r < fEnd; r++) {
                char ch = fText[r];
                if (ch == '\'') {
                    quoted = !quoted;
                } else if (!quoted && (ch == ';' || ch == ',' || ch == '%')) {
                    break;
                }
            }
            return lastNonWhite(r);
        }

        private void number() {
            int r = fPos;
            boolean isFloat = false;
            if (startsWith("0x", r) || startsWith("0X", r)) {
                r += 2;
                while (r < fEnd && Character.digit(fText[r], 16) >= 0) {
                    r++;
                }
            } else {
                r = digitsEnd(r);
                // A dot followed by an operator character or another dot belongs to the operator,
                // not to the number: in 1.*x the number is 1, while 1.5 is one float.
                if (r < fEnd && fText[r] == '.' && !(r + 1 < fEnd && "*/\\^'.".indexOf(fText[r + 1]) >= 0)) {
                    isFloat = true;
                    r = digitsEnd(r + 1);
                }
                // An exponent letter, with an optional sign, is taken only when a digit follows,
                // so in 1e the number is 1 and e starts a word.
                if (r + 1 < fEnd && "eEdD".indexOf(fText[r]) >= 0) {
                    int digits = fText[r + 1] == '+' || fText[r + 1] == '-' ? r + 2 : r + 1;
                    if (digits < fEnd && isDigit(fText[digits])) {
                        isFloat = true;
                        r = digitsEnd(digits);
                    }
                }
            }
            // An i or j right after the number makes it imaginary, as in 3i, unless more
            // identifier characters follow, as in 3if.
            if (r < fEnd && (fText[r] == 'i' || fText[r] == 'j') && !(r + 1 < fEnd && isIdentifierPart(fText[r + 1]))) {
                r++;
            }
            code(isFloat ? MTokenContext.FLOAT_LITERAL_ID : MTokenContext.INT_LITERAL_ID, r);
            fAfterValue = true;
        }

        /** A quoted text, in which two quotes stand for one; unterminated at the end of the line. */
        private void string(char quote, int id, int incompleteId) {
            for (int r = fPos + 1; r < fEnd; r++) {
                if (fText[r] == quote) {
                    // A doubled quote is skipped as a pair, so 'it''s' stays one token.
                    if (r + 1 < fEnd && fText[r + 1] == quote) {
                        r++;
                    } else {
                        code(id, r + 1);
                        fAfterValue = true;
                        return;
                    }
                }
            }
            // An unclosed quote takes the rest of the line, a comment included, and counts as no
            // value afterwards.
            code(incompleteId, fEnd);
            fAfterValue = false;
        }

        private void punctuation(char ch) {
            fAfterValue = false;
            switch (ch) {
                case '(':
                    code(MTokenContext.LPAREN_ID, fPos + 1);
                    pushBracket(false);
                    return;
                case '[':
                    code(MTokenContext.LBRACKET_ID, fPos + 1);
                    pushBracket(true);
                    return;
                case '{':
                    code(MTokenContext.LBRACE_ID, fPos + 1);
                    pushBracket(true);
                    return;
                case ')':
                case ']':
                case '}':
                    code(ch == ')' ? MTokenContext.RPAREN_ID : ch == ']' ? MTokenContext.RBRACKET_ID : MTokenContext.RBRACE_ID,
                         fPos + 1);
                    // A stray closer at depth 0 is still emitted but leaves the depth at zero.
                    // Closing clears the level's kind bit, so a later parenthesis at that level is
                    // not taken for a [ or {.
                    if (fBracketDepth > 0) {
                        fBracketKinds &= ~bit(fBracketDepth);
                        fBracketDepth--;
                    }
                    fAfterValue = true;
                    return;
                case ',':
                case ';':
                    // Inside brackets , separates elements and ; separates rows, so neither ends a
                    // statement. Outside brackets they end it through emit, which, unlike code(),
                    // does not set STATEMENT_OPEN again.
                    if (fBracketDepth > 0) {
                        code(ch == ',' ? MTokenContext.COMMA_ID : MTokenContext.PLAIN_ID, fPos + 1);
                    } else {
                        emit(ch == ',' ? MTokenContext.CEOL_ID : MTokenContext.SEOL_ID, fPos + 1);
                        fFlags &= ~STATEMENT_OPEN;
                        fStatementStart = true;
                    }
                    return;
                case '@':
                    code(MTokenContext.AT_ID, fPos + 1);
                    return;
                case '.':
                    if (startsWith(".'", fPos)) {
                        code(MTokenContext.PLAIN_ID, fPos + 2);
                        fAfterValue = true;
                    } else {
                        // op is nonzero for .* ./ .\ and .^; a lone dot is field access, so the
                        // next word is not looked up as a keyword.
                        int op = operatorLength(fPos);
                        code(MTokenContext.PLAIN_ID, fPos + Math.max(op, 1));
                        fAfterDot = op == 0;
                    }
                    return;
                default:
                    int op = operatorLength(fPos);
                    // ? is accepted as plain; any other unknown character becomes a one-character
                    // BADCHAR token.
                    code(op > 0 || ch == '?' ? MTokenContext.PLAIN_ID : MTokenContext.BADCHAR_ID, fPos + Math.max(op, 1));
            }
        }

        /** Length of the operator at p, 0 if none is there. */
        private int operatorLength(int p) {
            // Two-character operators are tried first, so == is never read as two single = signs.
            for (String op : new String[] {"==", "~=", "<=", ">=", "&&", "||", ".*", "./", ".\\", ".^"}) {
                if (startsWith(op, p)) {
                    return 2;
                }
            }
            return "+-*/\\^<>&|~:=".indexOf(fText[p]) >= 0 ? 1 : 0;
        }

        private void pushBracket(boolean spaceSeparated) {
            // The depth stops at MAX_DEPTH so that it fits its state byte.
            if (fBracketDepth < MAX_DEPTH) {
                fBracketDepth++;
                if (spaceSeparated) {
                    fBracketKinds |= bit(fBracketDepth);
                }
            }
        }

        /** The bit of a bracket level; levels past the 32nd have none, as parentheses. */
        private static int bit(int level) {
            // Level 1 maps to bit 0 and level 32 to bit 31; for example, level 3 gives 4.
            return level <= MAX_KIND_LEVELS ? 1 << (level - 1) : 0;
        }

        private void push(int kind) {
            if (fBlockDepth < MAX_DEPTH) {
                if (fBlockDepth < MAX_KIND_LEVELS) {
                    // The kind of level n + 1 goes in bits 2n and 2n + 1. OTHER is 0 and sets no
                    // bits, so this OR relies on pop having cleared the level.
                    fBlockKinds |= (long) kind << (2 * fBlockDepth);
                }
                fBlockDepth++;
            }
        }

        /** The kind of the innermost open block, -1 when none is open. */
        private int top() {
            if (fBlockDepth == 0) {
                return -1;
            }
            // Levels beyond the 32nd kept no kind and read as OTHER.
            return fBlockDepth <= MAX_KIND_LEVELS ? (int) (fBlockKinds >>> (2 * (fBlockDepth - 1))) & 3 : OTHER;
        }

        private int pop() {
            int kind = top();
            if (fBlockDepth > 0) {
                fBlockDepth--;
                if (fBlockDepth < MAX_KIND_LEVELS) {
                    fBlockKinds &= ~(3L << (2 * fBlockDepth));
                }
            }
            return kind;
        }

        /** A code token: the line is executable, and a statement is open. */
        private void code(int id, int to) {
            // After any code token fStatementStart is false, so later words on the statement are
            // ordinary names, not keywords, context keywords or commands.
            emit(id, to);
            fExecutable = true;
            fFlags |= STATEMENT_OPEN;
            fStatementStart = false;
        }

        private void emit(int id, int to) {
            // Empty tokens are dropped and fPos stays put, so callers may emit whitespace or
            // comments that turn out to be empty.
            if (to <= fPos) {
                return;
            }
            // When the arrays are full, lexing goes on so that fPos still advances, but tokens are
            // dropped and lex() reports -1.
            if (fCount == fIds.length) {
                fOverflow = true;
            } else {
                fIds[fCount] = id;
                fLengths[fCount++] = to - fPos;
            }
            fPos = to;
        }

        private void whitespace() {
            emit(MTokenContext.WHITESPACE_ID, skipWhite(fPos));
        }

        /** The line holds the marker alone, with whitespace around it. */
        private boolean isAlone(String marker) {
            return startsWith(marker, fFirstNonWhite) && skipWhite(fFirstNonWhite + marker.length()) == fEnd;
        }

        private void marker(int id) {
            whitespace();
            // Both markers, %{ and %}, are two characters long.
            emit(id, fPos + 2);
            whitespace();
        }

        private int skipWhite(int p) {
            while (p < fEnd && isWhite(fText[p])) {
                p++;
            }
            return p;
        }

        /** The end of the text from fPos to the limit without its trailing whitespace. */
        private int lastNonWhite(int limit) {
            // The result is never less than fPos, so a token ending here is empty or positive in
            // length.
            while (limit > fPos && isWhite(fText[limit - 1])) {
                limit--;
            }
            return limit;
        }

        private boolean startsWith(String s, int p) {
            // A match that would run past fEnd fails, so the text after the line is never read.
            if (p + s.length() > fEnd) {
                return false;
            }
            for (int i = 0; i < s.length(); i++) {
                if (fText[p + i] != s.charAt(i)) {
                    return false;
                }
            }
            return true;
        }

        private int identifierEnd(int p) {
            while (p < fEnd && isIdentifierPart(fText[p])) {
                p++;
            }
            return p;
        }

        private int digitsEnd(int p) {
            while (p < fEnd && isDigit(fText[p])) {
                p++;
            }
            return p;
        }

        private static boolean isWhite(char ch) {
            // The newline is not white here; it lies outside the range up to fEnd.
            return ch == ' ' || ch == '\t' || ch == '\f' || ch == '\r';
        }

        private static boolean isLetter(char ch) {
            // Only ASCII letters count, so a non-ASCII letter becomes a BADCHAR token in
            // punctuation.
            return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
        }

        private static boolean isDigit(char ch) {
            return ch >= '0' && ch <= '9';
        }

        private static boolean isIdentifierPart(char ch) {
            return isLetter(ch) || isDigit(ch) || ch == '_';
        }
    }
}
