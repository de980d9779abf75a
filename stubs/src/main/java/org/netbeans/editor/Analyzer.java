/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Text helpers. */
public class Analyzer {
    private Analyzer() {
    }

    /** Whether the text is all spaces and tabs. */
    public static boolean isSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t') {
                return false;
            }
        }
        return true;
    }

    public static boolean isWhitespace(char[] chars, int offset, int len) {
        for (int i = offset; i < offset + len; i++) {
            if (!Character.isWhitespace(chars[i])) {
                return false;
            }
        }
        return true;
    }

    /** Text that indents to the column: tabs of tabSize then spaces, or spaces only. */
    public static String getIndentString(int indent, boolean expandTabs, int tabSize) {
        StringBuilder sb = new StringBuilder();
        if (!expandTabs && tabSize > 0) {
            for (int i = 0; i < indent / tabSize; i++) {
                sb.append('\t');
            }
            indent %= tabSize;
        }
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
