/*
 * Checks that bracket matching in Java text, through the syntax support made by the Java test kit,
 * skips brackets inside string literals, character literals and comments. Each match is returned
 * as the start and end offsets of the matching bracket.
 */
package com.mathworks.widgets.text.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MWJavaSyntaxSupportTest {
    @Test
    public void bracketMatchingPassesOverBracketsInCommentsAndLiterals() throws Exception {
        BaseDocument doc = new BaseDocument(MWJavaSettingsInitializerTest.JavaTestKit.class, false);
        String code = "f(a, \")\", ')', /* ) */ b)";
        doc.insertString(0, code, null);
        ExtSyntaxSupport support = (ExtSyntaxSupport) doc.getSyntaxSupport();
        int close = code.length() - 1;
        // The "(" at offset 1 pairs with the final ")", since the ")" characters in "\")\"" and
        // "')'" sit inside literals.
        assertArrayEquals(new int[]{close, close + 1}, support.findMatchingBlock(1, false));
        assertArrayEquals(new int[]{1, 2}, support.findMatchingBlock(close, false));
        assertNull(support.findMatchingBlock(code.indexOf("/*") + 3, false));
    }
}
