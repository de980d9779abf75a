package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeTree.id;
import static com.mathworks.widgets.text.mcode.NativeTree.n;
import static com.mathworks.widgets.text.mcode.NativeTree.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J21: walking, searching and navigating a parse tree. */
public class MTreeUtilsTest {
    /**
     * if a        % 1
     *    b;       % 2
     * elseif c    % 3
     * else        % 5
     * end
     * d;          % 7
     */
    private static MTree ifChain() {
        return tree(n(NodeType.IF, 1).offsets(0, 40)
                .left(n(NodeType.IFHEAD, 1).left(id("a", 1)).right(n(NodeType.EXPR, 2).offsets(8, 10))
                        .then(n(NodeType.ELSEIF, 3).left(id("c", 3)), n(NodeType.ELSE, 5)))
                .then(n(NodeType.EXPR, 7).offsets(45, 47)));
    }

    @Test
    public void visitsEachNodeBeforeItsLeftThenRightSubtreesThenItsNextSibling() {
        List<String> visited = new ArrayList<String>();
        MTreeUtils.visit(ifChain(), new Visitor<Node>() {
            public void visit(Node node) {
                visited.add(node.getType() + "@" + node.getStartLine());
            }
        });
        assertEquals(Arrays.asList("IF@1", "IFHEAD@1", "ID@1", "EXPR@2", "ELSEIF@3", "ID@3", "ELSE@5", "EXPR@7"), visited);

        Node ifNode = ifChain().getRoot();
        assertEquals("a", MTreeUtils.getIfConditionNode(ifNode).getText());
        assertEquals(2, MTreeUtils.getIfBodyNode(ifNode).getStartLine());
        Node elseIf = MTreeUtils.getElseNodeFromIf(ifNode);
        assertSame(NodeType.ELSEIF, elseIf.getType());
        assertSame(NodeType.ELSE, MTreeUtils.getElseNodeFromElse(elseIf).getType());
        assertNull(MTreeUtils.getElseNodeFromElse(MTreeUtils.getElseNodeFromElse(elseIf)));
    }

    @Test
    public void ifAndElseQueriesRefuseOtherNodes() {
        Node expr = ifChain().getRoot().getNext();
        try {
            MTreeUtils.getIfheadNode(expr);
            fail("not an if");
        } catch (IllegalArgumentException expected) {
        }
        try {
            MTreeUtils.getElseNodeFromElse(ifChain().getRoot());
            fail("not an else");
        } catch (IllegalArgumentException expected) {
        }
        try {
            MTreeUtils.visit((MTree) null, null);
            fail("a tree is needed");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theClassNameIsTheFirstClassExpressionsNameOrItsSuperclassesLeftSide() {
        // classdef Point / classdef Shape < handle
        Node point = tree(n(NodeType.CLASSDEF, 1).left(n(NodeType.CEXPR, 1).right(id("Point", 1)))).getRoot();
        assertEquals("Point", MTreeUtils.getClassNameNode(point).getText());
        Node shape = tree(n(NodeType.CLASSDEF, 1)
                .left(n(NodeType.CEXPR, 1).right(n(NodeType.LT, 1).left(id("Shape", 1)).right(id("handle", 1))))).getRoot();
        assertEquals("Shape", MTreeUtils.getClassNameNode(shape).getText());
        assertNull(MTreeUtils.getClassNameNode(tree(n(NodeType.CLASSDEF, 1)).getRoot()));
        try {
            MTreeUtils.getClassNameNode(ifChain().getRoot());
            fail("not a class definition");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void thePathToAPositionRunsThroughTheBodiesThatSpanIt() {
        // function f at 0..100 with a while loop at 20..50 in its body, then code at 120..130.
        MTree tree = tree(n(NodeType.FUNCTION, 1).offsets(0, 100)
                .right(n(NodeType.WHILE, 3).offsets(20, 50).right(n(NodeType.EXPR, 4).offsets(30, 35)))
                .then(n(NodeType.EXPR, 9).offsets(120, 130)));
        Node f = tree.getRoot();
        Node loop = f.getBody();
        assertEquals(Arrays.asList(f, loop, loop.getBody()), MTreeUtils.getPathToPosition(tree, 32));
        assertEquals(Arrays.asList(f), MTreeUtils.getPathToPosition(tree, 70));
        assertEquals(Arrays.asList(f.getNext()), MTreeUtils.getPathToPosition(tree, 125));
        // Nothing spans it: the root alone.
        assertEquals(Arrays.asList(f), MTreeUtils.getPathToPosition(tree, 110));
    }
}
