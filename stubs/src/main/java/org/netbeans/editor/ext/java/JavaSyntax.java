/* Stand-in for the old editor library's Java support (org.netbeans.editor.ext.java): only the members this program calls. */
package org.netbeans.editor.ext.java;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
 * Lexes Java text into white space, identifiers, keywords, numbers, one-character operators,
 * comments and string and character literals. A literal that its line ends is incomplete; a block
 * comment left open at the end of the last buffer stays open, so text lexed on from the stored
 * state goes on in it. The C/C++ lexer reuses these rules with its own keywords and tokens.
 */
public class JavaSyntax extends Syntax {
    private static final int IN_WHITESPACE = 1;
    private static final int IN_IDENTIFIER = 2;
    private static final int IN_NUMBER = 3;
    private static final int AFTER_SLASH = 4;
    private static final int IN_LINE_COMMENT = 5;
    private static final int IN_BLOCK_COMMENT = 6;
    private static final int IN_BLOCK_COMMENT_AFTER_STAR = 7;
    private static final int IN_STRING = 8;
    private static final int IN_STRING_AFTER_BACKSLASH = 9;
    private static final int IN_CHAR = 10;
    private static final int IN_CHAR_AFTER_BACKSLASH = 11;
    private static final int AFTER_HASH = 12;
    private static final int IN_PREPROCESSOR = 13;

    private static final String OPERATORS = "=<>!~?:+-*&|^%(){}[];,.@";

    private static final String[] JAVA_KEYWORDS = {"abstract", "assert", "boolean", "break", "byte",
        "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else",
        "extends", "false", "final", "finally", "float", "for", "goto", "if", "implements", "import",
        "instanceof", "int", "interface", "long", "native", "new", "null", "package", "private",
        "protected", "public", "return", "short", "static", "strictfp", "super", "switch",
        "synchronized", "this", "throw", "throws", "transient", "true", "try", "void", "volatile",
        "while"};

    private final Set<String> fKeywords;
    private final TokenID fKeyword;
    private final TokenID fIdentifier;
    private final TokenID fWhitespace;
    private final TokenID fNumber;
    private final TokenID fOperator;
    private final TokenID fInvalidChar;
    private final TokenID fLineComment;
    private final TokenID fBlockComment;
    private final TokenID fString;
    private final TokenID fIncompleteString;
    private final TokenID fChar;
    private final TokenID fIncompleteChar;
    private final TokenID fPreprocessor;

    /** Java of the newest language level this lexer knows, 1.5. */
    public JavaSyntax() {
        this("1.5");
    }

    /** Java of the language level, e.g. "1.4" or "1.5"; enum is a keyword from 1.5 on. */
    public JavaSyntax(String sourceLevel) {
        this(JavaTokenContext.contextPath, keywords(sourceLevel), JavaTokenContext.KEYWORD,
                JavaTokenContext.IDENTIFIER, JavaTokenContext.WHITESPACE, JavaTokenContext.NUMBER,
                JavaTokenContext.OPERATOR, JavaTokenContext.INVALID_CHAR, JavaTokenContext.LINE_COMMENT,
                JavaTokenContext.BLOCK_COMMENT, JavaTokenContext.STRING_LITERAL,
                JavaTokenContext.INCOMPLETE_STRING_LITERAL, JavaTokenContext.CHAR_LITERAL,
                JavaTokenContext.INCOMPLETE_CHAR_LITERAL, null);
    }

    /**
     * A lexer of a language with these rules and its own keywords and tokens; with a preprocessor
     * token, '#' and the word after it are one such token.
     */
    protected JavaSyntax(TokenContextPath path, Set<String> keywords, TokenID keyword, TokenID identifier,
                         TokenID whitespace, TokenID number, TokenID operator, TokenID invalidChar,
                         TokenID lineComment, TokenID blockComment, TokenID string, TokenID incompleteString,
                         TokenID charLiteral, TokenID incompleteChar, TokenID preprocessor) {
        tokenContextPath = path;
        fKeywords = keywords;
        fKeyword = keyword;
        fIdentifier = identifier;
        fWhitespace = whitespace;
        fNumber = number;
        fOperator = operator;
        fInvalidChar = invalidChar;
        fLineComment = lineComment;
        fBlockComment = blockComment;
        fString = string;
        fIncompleteString = incompleteString;
        fChar = charLiteral;
        fIncompleteChar = incompleteChar;
        fPreprocessor = preprocessor;
    }

    private static Set<String> keywords(String sourceLevel) {
        Set<String> set = new HashSet<>(Arrays.asList(JAVA_KEYWORDS));
        if (sourceLevel != null && sourceLevel.compareTo("1.5") >= 0) {
            set.add("enum");
        }
        return set;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f';
    }

    private TokenID word() {
        // All keywords come back as the one keyword id. Unlike this stub, the library's JavaSyntax
        // gives each Java keyword its own token id.
        return fKeywords.contains(new String(buffer, tokenOffset, offset - tokenOffset)) ? fKeyword : fIdentifier;
    }

    /** Ends the token at offset, lexing goes on from the state. */
    private TokenID end(TokenID id, int nextState) {
        state = nextState;
        return id;
    }

    protected TokenID parseToken() {
        while (offset < stopOffset) {
            char ch = buffer[offset];
            switch (state) {
                case INIT:
                    if (isWhitespace(ch)) {
                        state = IN_WHITESPACE;
                    } else if (Character.isJavaIdentifierStart(ch)) {
                        state = IN_IDENTIFIER;
                    } else if (Character.isDigit(ch)) {
                        state = IN_NUMBER;
                    } else if (ch == '/') {
                        state = AFTER_SLASH;
                    } else if (ch == '"') {
                        state = IN_STRING;
                    } else if (ch == '\'') {
                        state = IN_CHAR;
                    } else if (ch == '#' && fPreprocessor != null) {
                        state = AFTER_HASH;
                    } else {
                        offset++;
                        // Each character in OPERATORS is returned as a one-character token with a
                        // single operator id. Any other character gets the invalid-char id. Unlike
                        // this stub, the library's JavaSyntax gives each operator its own token id
                        // and lexes multi-character operators such as "==" or "++" as one token.
                        return OPERATORS.indexOf(ch) >= 0 ? fOperator : fInvalidChar;
                    }
                    break;
                case IN_WHITESPACE:
                    if (!isWhitespace(ch)) {
                        return end(fWhitespace, INIT);
                    }
                    break;
                case IN_IDENTIFIER:
                    if (!Character.isJavaIdentifierPart(ch)) {
                        return end(word(), INIT);
                    }
                    break;
                case IN_NUMBER:
                    if (!Character.isLetterOrDigit(ch) && ch != '.') {
                        // A number has a single id here, whatever its form. The library's
                        // JavaSyntax has separate ids for int, long, hex, octal, float and double
                        // literals.
                        return end(fNumber, INIT);
                    }
                    break;
                case AFTER_SLASH:
                    if (ch == '/') {
                        state = IN_LINE_COMMENT;
                    } else if (ch == '*') {
                        state = IN_BLOCK_COMMENT;
                    } else {
                        return end(fOperator, INIT);
                    }
                    break;
                case IN_LINE_COMMENT:
                    if (ch == '\n') {
                        return end(fLineComment, INIT);
                    }
                    break;
                case IN_BLOCK_COMMENT:
                    if (ch == '*') {
                        state = IN_BLOCK_COMMENT_AFTER_STAR;
                    }
                    break;
                case IN_BLOCK_COMMENT_AFTER_STAR:
                    if (ch == '/') {
                        offset++;
                        return end(fBlockComment, INIT);
                    } else if (ch != '*') {
                        state = IN_BLOCK_COMMENT;
                    }
                    break;
                case IN_STRING:
                case IN_CHAR:
                    char quote = state == IN_STRING ? '"' : '\'';
                    if (ch == '\n') {
                        return end(state == IN_STRING ? fIncompleteString : fIncompleteChar, INIT);
                    } else if (ch == quote) {
                        offset++;
                        return end(state == IN_STRING ? fString : fChar, INIT);
                    } else if (ch == '\\') {
                        state = state == IN_STRING ? IN_STRING_AFTER_BACKSLASH : IN_CHAR_AFTER_BACKSLASH;
                    }
                    break;
                case IN_STRING_AFTER_BACKSLASH:
                case IN_CHAR_AFTER_BACKSLASH:
                    if (ch == '\n') {
                        return end(state == IN_STRING_AFTER_BACKSLASH ? fIncompleteString : fIncompleteChar, INIT);
                    }
                    state = state == IN_STRING_AFTER_BACKSLASH ? IN_STRING : IN_CHAR;
                    break;
                case AFTER_HASH:
                    if (Character.isJavaIdentifierStart(ch)) {
                        state = IN_PREPROCESSOR;
                    } else if (ch != ' ' && ch != '\t') {
                        return end(fPreprocessor, INIT);
                    }
                    break;
                case IN_PREPROCESSOR:
                    if (!Character.isJavaIdentifierPart(ch)) {
                        return end(fPreprocessor, INIT);
                    }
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
            case IN_WHITESPACE:
                return end(fWhitespace, INIT);
            case IN_IDENTIFIER:
                return end(word(), INIT);
            case IN_NUMBER:
                return end(fNumber, INIT);
            case AFTER_SLASH:
                return end(fOperator, INIT);
            case IN_LINE_COMMENT:
                return end(fLineComment, INIT);
            case IN_BLOCK_COMMENT:
            case IN_BLOCK_COMMENT_AFTER_STAR:
                return fBlockComment;
            case IN_STRING:
            case IN_STRING_AFTER_BACKSLASH:
                return end(fIncompleteString, INIT);
            case IN_CHAR:
            case IN_CHAR_AFTER_BACKSLASH:
                return end(fIncompleteChar, INIT);
            case AFTER_HASH:
            case IN_PREPROCESSOR:
                return end(fPreprocessor, INIT);
            default:
                return null;
        }
    }
}
