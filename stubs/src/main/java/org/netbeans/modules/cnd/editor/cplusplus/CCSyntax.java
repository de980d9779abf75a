/* Stand-in for the C/C++ editor module (org.netbeans.modules.cnd.editor): only the members this program calls. */
package org.netbeans.modules.cnd.editor.cplusplus;

import java.util.Arrays;
import java.util.HashSet;

import org.netbeans.editor.ext.java.JavaSyntax;

/**
 * Lexes C and C++ text by the rules the Java lexer follows, with the keywords of both languages;
 * '#' and the directive name after it are one preprocessor token.
 */
public class CCSyntax extends JavaSyntax {
    private static final String[] KEYWORDS = {"asm", "auto", "bool", "break", "case", "catch", "char",
        "class", "const", "const_cast", "continue", "default", "delete", "do", "double", "dynamic_cast",
        "else", "enum", "explicit", "export", "extern", "false", "float", "for", "friend", "goto", "if",
        "inline", "int", "long", "mutable", "namespace", "new", "operator", "private", "protected",
        "public", "register", "reinterpret_cast", "restrict", "return", "short", "signed", "sizeof",
        "static", "static_cast", "struct", "switch", "template", "this", "throw", "true", "try",
        "typedef", "typeid", "typename", "union", "unsigned", "using", "virtual", "void", "volatile",
        "wchar_t", "while"};

    public CCSyntax() {
        super(CCTokenContext.contextPath, new HashSet<>(Arrays.asList(KEYWORDS)), CCTokenContext.KEYWORD,
                CCTokenContext.IDENTIFIER, CCTokenContext.WHITESPACE, CCTokenContext.NUMBER,
                CCTokenContext.OPERATOR, CCTokenContext.INVALID_CHAR, CCTokenContext.LINE_COMMENT,
                CCTokenContext.BLOCK_COMMENT, CCTokenContext.STRING_LITERAL,
                CCTokenContext.INCOMPLETE_STRING_LITERAL, CCTokenContext.CHAR_LITERAL,
                CCTokenContext.INCOMPLETE_CHAR_LITERAL, CCTokenContext.CPP);
    }
}
