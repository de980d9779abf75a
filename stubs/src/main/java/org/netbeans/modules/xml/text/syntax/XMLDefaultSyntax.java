/* Stand-in for the XML text module (org.netbeans.modules.xml.text): only the members this program calls. */
package org.netbeans.modules.xml.text.syntax;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/**
 * Lexes XML text. Content is text and character references; a start tag is "&lt;name", then
 * attributes, '=', quoted values and the white space between, up to "&gt;" or "/&gt;"; an end tag is
 * "&lt;/name" up to "&gt;". Comments, CDATA sections, declarations and processing instructions
 * (start, target, content, end) are their own tokens. Tags, values, comments, CDATA sections,
 * declarations and processing instructions may span lines: left open at the end of the last
 * buffer, they go on in the text lexed on from the stored state.
 */
public class XMLDefaultSyntax extends Syntax {
    private static final int IN_TEXT = 1;
    private static final int IN_REFERENCE = 2;
    private static final int AFTER_LT = 3;
    private static final int IN_TAG_NAME = 4;
    private static final int IN_TAG = 5;
    private static final int IN_WS = 6;
    private static final int IN_ARGUMENT = 7;
    private static final int IN_VALUE_DOUBLE = 8;
    private static final int IN_VALUE_SINGLE = 9;
    private static final int AFTER_TAG_SLASH = 10;
    private static final int IN_MARKUP_START = 11;
    private static final int IN_COMMENT = 12;
    private static final int IN_COMMENT_DASH = 13;
    private static final int IN_COMMENT_DASH_DASH = 14;
    private static final int IN_CDATA = 15;
    private static final int IN_CDATA_BRACKET = 16;
    private static final int IN_CDATA_BRACKET_BRACKET = 17;
    private static final int IN_DECLARATION = 18;
    private static final int IN_DECLARATION_SUBSET = 19;
    private static final int IN_PI_TARGET = 20;
    private static final int IN_PI_CONTENT = 21;
    private static final int IN_PI_CONTENT_QUESTION = 22;
    private static final int AT_PI_END = 23;

    private static final String COMMENT_START = "<!--";
    private static final String CDATA_START = "<![CDATA[";

    public XMLDefaultSyntax() {
        tokenContextPath = XMLDefaultTokenContext.contextPath;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
    }

    private static boolean isNameStart(char ch) {
        return Character.isLetter(ch) || ch == '_' || ch == ':';
    }

    private static boolean isNamePart(char ch) {
        return isNameStart(ch) || Character.isDigit(ch) || ch == '-' || ch == '.';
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
                    state = ch == '<' ? AFTER_LT : ch == '&' ? IN_REFERENCE : IN_TEXT;
                    break;
                case IN_TEXT:
                    if (ch == '<' || ch == '&') {
                        return end(XMLDefaultTokenContext.TEXT, INIT);
                    }
                    break;
                case IN_REFERENCE:
                    if (ch == ';') {
                        offset++;
                        return end(XMLDefaultTokenContext.CHARACTER, INIT);
                    } else if (isWhitespace(ch) || ch == '<' || ch == '&') {
                        return end(XMLDefaultTokenContext.ERROR, INIT);
                    }
                    break;
                case AFTER_LT:
                    if (ch == '?') {
                        offset++;
                        return end(XMLDefaultTokenContext.PI_START, IN_PI_TARGET);
                    } else if (ch == '!') {
                        state = IN_MARKUP_START;
                    } else if (ch == '/' || isNameStart(ch)) {
                        state = IN_TAG_NAME;
                    } else {
                        return end(XMLDefaultTokenContext.ERROR, INIT);
                    }
                    break;
                case IN_TAG_NAME:
                    if (!isNamePart(ch)) {
                        return end(XMLDefaultTokenContext.TAG, IN_TAG);
                    }
                    break;
                case IN_TAG:
                    if (ch == '>') {
                        offset++;
                        return end(XMLDefaultTokenContext.TAG, INIT);
                    } else if (ch == '=') {
                        offset++;
                        return XMLDefaultTokenContext.OPERATOR;
                    } else if (isWhitespace(ch)) {
                        state = IN_WS;
                    } else if (isNameStart(ch)) {
                        state = IN_ARGUMENT;
                    } else if (ch == '"') {
                        state = IN_VALUE_DOUBLE;
                    } else if (ch == '\'') {
                        state = IN_VALUE_SINGLE;
                    } else if (ch == '/') {
                        state = AFTER_TAG_SLASH;
                    } else {
                        offset++;
                        return XMLDefaultTokenContext.ERROR;
                    }
                    break;
                case IN_WS:
                    if (!isWhitespace(ch)) {
                        return end(XMLDefaultTokenContext.WS, IN_TAG);
                    }
                    break;
                case IN_ARGUMENT:
                    if (!isNamePart(ch)) {
                        return end(XMLDefaultTokenContext.ARGUMENT, IN_TAG);
                    }
                    break;
                case IN_VALUE_DOUBLE:
                case IN_VALUE_SINGLE:
                    if (ch == (state == IN_VALUE_DOUBLE ? '"' : '\'')) {
                        offset++;
                        return end(XMLDefaultTokenContext.VALUE, IN_TAG);
                    }
                    break;
                case AFTER_TAG_SLASH:
                    if (ch == '>') {
                        offset++;
                        return end(XMLDefaultTokenContext.TAG, INIT);
                    }
                    return end(XMLDefaultTokenContext.ERROR, IN_TAG);
                case IN_MARKUP_START:
                    String start = new String(buffer, tokenOffset, offset - tokenOffset) + ch;
                    if (start.equals(COMMENT_START)) {
                        state = IN_COMMENT;
                    } else if (start.equals(CDATA_START)) {
                        state = IN_CDATA;
                    } else if (!COMMENT_START.startsWith(start) && !CDATA_START.startsWith(start)) {
                        state = IN_DECLARATION;
                        continue;
                    }
                    break;
                case IN_COMMENT:
                case IN_COMMENT_DASH:
                case IN_COMMENT_DASH_DASH:
                    if (ch == '>' && state == IN_COMMENT_DASH_DASH) {
                        offset++;
                        return end(XMLDefaultTokenContext.BLOCK_COMMENT, INIT);
                    }
                    state = ch != '-' ? IN_COMMENT : state == IN_COMMENT ? IN_COMMENT_DASH : IN_COMMENT_DASH_DASH;
                    break;
                case IN_CDATA:
                case IN_CDATA_BRACKET:
                case IN_CDATA_BRACKET_BRACKET:
                    if (ch == '>' && state == IN_CDATA_BRACKET_BRACKET) {
                        offset++;
                        return end(XMLDefaultTokenContext.CDATA_SECTION, INIT);
                    }
                    state = ch != ']' ? IN_CDATA : state == IN_CDATA ? IN_CDATA_BRACKET : IN_CDATA_BRACKET_BRACKET;
                    break;
                case IN_DECLARATION:
                    if (ch == '>') {
                        offset++;
                        return end(XMLDefaultTokenContext.DECLARATION, INIT);
                    } else if (ch == '[') {
                        state = IN_DECLARATION_SUBSET;
                    }
                    break;
                case IN_DECLARATION_SUBSET:
                    if (ch == ']') {
                        state = IN_DECLARATION;
                    }
                    break;
                case IN_PI_TARGET:
                    if (!isNamePart(ch)) {
                        state = IN_PI_CONTENT;
                        if (offset > tokenOffset) {
                            return XMLDefaultTokenContext.PI_TARGET;
                        }
                        continue;
                    }
                    break;
                case IN_PI_CONTENT:
                    if (ch == '?') {
                        state = IN_PI_CONTENT_QUESTION;
                    }
                    break;
                case IN_PI_CONTENT_QUESTION:
                    if (ch == '>') {
                        // "?>" ends the instruction; the content before it is a token of its own.
                        if (offset - 1 > tokenOffset) {
                            offset--;
                            return end(XMLDefaultTokenContext.PI_CONTENT, AT_PI_END);
                        }
                        offset++;
                        return end(XMLDefaultTokenContext.PI_END, INIT);
                    }
                    state = ch == '?' ? IN_PI_CONTENT_QUESTION : IN_PI_CONTENT;
                    break;
                case AT_PI_END:
                    offset += 2;
                    return end(XMLDefaultTokenContext.PI_END, INIT);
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
            case IN_TEXT:
                return end(XMLDefaultTokenContext.TEXT, INIT);
            case IN_REFERENCE:
            case AFTER_LT:
                return end(XMLDefaultTokenContext.ERROR, INIT);
            case IN_TAG_NAME:
                return end(XMLDefaultTokenContext.TAG, IN_TAG);
            case IN_WS:
                return end(XMLDefaultTokenContext.WS, IN_TAG);
            case IN_ARGUMENT:
                return end(XMLDefaultTokenContext.ARGUMENT, IN_TAG);
            case AFTER_TAG_SLASH:
                return end(XMLDefaultTokenContext.ERROR, IN_TAG);
            case IN_VALUE_DOUBLE:
            case IN_VALUE_SINGLE:
                return XMLDefaultTokenContext.VALUE;
            case IN_MARKUP_START:
                return end(XMLDefaultTokenContext.DECLARATION, IN_DECLARATION);
            case IN_COMMENT:
            case IN_COMMENT_DASH:
            case IN_COMMENT_DASH_DASH:
                return XMLDefaultTokenContext.BLOCK_COMMENT;
            case IN_CDATA:
            case IN_CDATA_BRACKET:
            case IN_CDATA_BRACKET_BRACKET:
                return XMLDefaultTokenContext.CDATA_SECTION;
            case IN_DECLARATION:
            case IN_DECLARATION_SUBSET:
                return XMLDefaultTokenContext.DECLARATION;
            case IN_PI_TARGET:
                return end(XMLDefaultTokenContext.PI_TARGET, IN_PI_CONTENT);
            case IN_PI_CONTENT:
            case IN_PI_CONTENT_QUESTION:
                return XMLDefaultTokenContext.PI_CONTENT;
            default:
                return null;
        }
    }
}
