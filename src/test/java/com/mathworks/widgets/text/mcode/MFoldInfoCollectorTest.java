package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeTree.id;
import static com.mathworks.widgets.text.mcode.NativeTree.n;
import static com.mathworks.widgets.text.mcode.NativeTree.tree;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import org.junit.Test;

/** J11, fold information: the help block under a declaration, and try/catch. */
public class MFoldInfoCollectorTest {
    /**
     * function y = f(a, ...
     *                b)        % line 2
     * % help one
     * % help two
     *
     * % not help any more
     * y = a;
     * % a comment in the code
     */
    private static Node function(NativeTree... body) {
        NativeTree first = body[0];
        for (int i = 1; i < body.length; i++) {
            first.then(body[i]);
        }
        return tree(n(NodeType.FUNCTION, 1)
                .left(n(NodeType.EQUALS, 1).left(id("y", 1))
                        .right(n(NodeType.CALL, 1).left(id("f", 1)).right(id("a", 1).then(id("b", 2)))))
                .right(first)).getRoot();
    }

    @Test
    public void theHelpBlockIsTheFirstRunOfCommentsAfterTheWholeDeclaration() {
        Node f = function(n(NodeType.COMMENT, 2), n(NodeType.COMMENT, 3), n(NodeType.COMMENT, 4), n(NodeType.COMMENT, 6),
                n(NodeType.EXPR, 7), n(NodeType.COMMENT, 8));
        assertEquals(2, MFoldInfoCollector.findEndOfStatement(f));
        assertArrayEquals(new int[]{3, 4}, MFoldInfoCollector.findFunctionClassHelpBlock(f));

        // Code before any comment ends the search; a class definition is searched the same way.
        assertNull(MFoldInfoCollector.findFunctionClassHelpBlock(function(n(NodeType.EXPR, 3), n(NodeType.COMMENT, 4))));
        Node classdef = tree(n(NodeType.CLASSDEF, 1).right(n(NodeType.COMMENT, 2).then(n(NodeType.PROPERTIES, 3)))).getRoot();
        assertArrayEquals(new int[]{2, 2}, MFoldInfoCollector.findFunctionClassHelpBlock(classdef));
        try {
            MFoldInfoCollector.findFunctionClassHelpBlock(tree(n(NodeType.IF, 1)).getRoot());
            fail("only functions and class definitions have help");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aTryHasACatchWhenItsRightNodeIsOne() {
        assertTrue(MFoldInfoCollector.hasCatchNode(tree(n(NodeType.TRY, 1).right(n(NodeType.CATCH, 3))).getRoot()));
        assertFalse(MFoldInfoCollector.hasCatchNode(tree(n(NodeType.TRY, 1)).getRoot()));
        assertFalse(MFoldInfoCollector.hasCatchNode(tree(n(NodeType.TRY, 1).right(n(NodeType.EXPR, 2))).getRoot()));
    }
}
