/*
 * Checks the static helpers of MFoldInfoCollector on parse-tree roots: where a declaration ends,
 * where the help-comment block of a function or class definition lies, and whether a try has a
 * catch. Lines are 1-based, and the help block comes back as a first and last line or null.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.text.mcode.MTree.Node;

import org.junit.Test;

/** Fold information: the help block under a declaration, and try/catch. */
public class MFoldInfoCollectorTest {
    private static Node root(String text) {
        return MTree.parse(text).getRoot();
    }

    @Test
    public void theHelpBlockIsTheFirstRunOfCommentsAfterTheWholeDeclaration() {
        Node f = root("function y = f(a, ...\n"
                + "               b)\n"
                + "% help one\n"
                + "% help two\n"
                + "\n"
                + "% not help any more\n"
                + "y = a;\n"
                + "% a comment in the code\n"
                + "end\n");
        assertEquals(2, MFoldInfoCollector.findEndOfStatement(f));
        assertArrayEquals(new int[]{3, 4}, MFoldInfoCollector.findFunctionClassHelpBlock(f));

        // Code before any comment ends the search; a class definition is searched the same way.
        assertNull(MFoldInfoCollector.findFunctionClassHelpBlock(root("function y = f(a)\ny = a;\n% c\nend")));
        Node classdef = root("classdef A\n% help\nproperties\nend\nend");
        assertArrayEquals(new int[]{2, 2}, MFoldInfoCollector.findFunctionClassHelpBlock(classdef));
        try {
            // An if root is neither a function nor a class definition and is rejected with
            // IllegalArgumentException.
            MFoldInfoCollector.findFunctionClassHelpBlock(root("if x\nend"));
            fail("only functions and class definitions have help");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aTryHasACatchWhenItsRightNodeIsOne() {
        assertTrue(MFoldInfoCollector.hasCatchNode(root("try\n  x;\ncatch e\nend")));
        // A try whose right node is not a catch reports false.
        assertFalse(MFoldInfoCollector.hasCatchNode(root("try\n  x;\nend")));
    }
}
