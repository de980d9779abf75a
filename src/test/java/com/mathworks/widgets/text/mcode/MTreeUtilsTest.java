/*
 * Checks MTreeUtils on trees parsed from small M snippets: the depth-first walk, whose order is
 * recorded as type@line strings, the if, elseif and else accessors, the class-name lookup on
 * classdef roots, and the nodes on the path to a text offset. Each test parses its snippet again,
 * through ifChain or MTree.parse, so no tree is shared between tests. Queries given the wrong kind
 * of node, or a null tree, are expected to throw IllegalArgumentException.
 */
package com.mathworks.widgets.text.mcode;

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

/** Walking, searching and navigating a parse tree. */
public class MTreeUtilsTest {
    /**
     * Lines run: "if a" 1, "b;" 2, "elseif c" 3, blank 4, "else" 5, "end" 6, "d;" 7. The elseif
     * and else bodies are empty, and the statement d gives the root a next sibling.
     */
    private static MTree ifChain() {
        return MTree.parse("if a\n  b;\nelseif c\n\nelse\nend\nd;");
    }

    @Test
    public void visitsEachNodeBeforeItsLeftThenRightSubtreesThenItsNextSibling() {
        List<String> visited = new ArrayList<String>();
        MTreeUtils.visit(ifChain(), new Visitor<Node>() {
            public void visit(Node node) {
                visited.add(node.getType() + "@" + node.getStartLine());
            }
        });
        assertEquals(Arrays.asList("IF@1", "IFHEAD@1", "ID@1", "EXPR@2", "ID@2", "ELSEIF@3", "ID@3", "ELSE@5", "EXPR@7",
                "ID@7"), visited);

        Node ifNode = ifChain().getRoot();
        assertEquals("a", MTreeUtils.getIfConditionNode(ifNode).getText());
        assertEquals(2, MTreeUtils.getIfBodyNode(ifNode).getStartLine());
        // The chain is stepped one link at a time: from the if to its elseif, from the elseif to
        // the else, and past the final else to null.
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
            // The cast picks the overload of visit that takes a whole MTree.
            MTreeUtils.visit((MTree) null, null);
            fail("a tree is needed");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theClassNameIsTheFirstClassExpressionsNameOrItsSuperclassesLeftSide() {
        Node point = MTree.parse("classdef Point\nend").getRoot();
        assertEquals("Point", MTreeUtils.getClassNameNode(point).getText());
        // With attributes in parentheses and a superclass, the name is the left side of the "<"
        // expression.
        Node shape = MTree.parse("classdef (Sealed) Shape < handle\nend").getRoot();
        assertEquals("Shape", MTreeUtils.getClassNameNode(shape).getText());
        try {
            MTreeUtils.getClassNameNode(ifChain().getRoot());
            fail("not a class definition");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void thePathToAPositionRunsThroughTheBodiesThatSpanIt() {
        String text = "function f\n  x = 1;\n  while x\n    x = 0;\n  end\nend\ny = 2;";
        MTree tree = MTree.parse(text);
        Node f = tree.getRoot();
        Node loop = f.getBody().getNext();
        // The offset lies in the while loop's body, so the path runs from the function through the
        // loop to that body.
        assertEquals(Arrays.asList(f, loop, loop.getBody()), MTreeUtils.getPathToPosition(tree, text.indexOf("x = 0")));
        // This offset is on the indentation before "while", which the loop node does not span, so
        // the path stops at the function.
        assertEquals(Arrays.asList(f), MTreeUtils.getPathToPosition(tree, text.indexOf("  while")));
        // The statement after the function is the root's sibling, so its path holds only that
        // node.
        assertEquals(Arrays.asList(f.getNext()), MTreeUtils.getPathToPosition(tree, text.indexOf("y = 2")));
        // Nothing spans it: the root alone.
        assertEquals(Arrays.asList(f), MTreeUtils.getPathToPosition(tree, text.length()));
    }
}
